package com.calmetor.timetrack.datamodel;

/**
 * ConfigurationMerger to merge two Configuration instances.
 * 
 */
public class ConfigurationMerger {

	/**
	 * Merge the Configuration attributes.
	 * 
	 * @param targetConfiguration
	 *            Updates are made to this targetConfiguration
	 * @param sourceConfiguration
	 *            This sourceConfiguration is used for updating the target
	 *            Configuration.
	 */
	public static void merge(Configuration targetConfiguration,
			Configuration sourceConfiguration) {

		// If either configuration is null, nothing changes.
		if (sourceConfiguration == null || targetConfiguration == null) {
			return;
		}

		// Only a positive threshold and a non-null URL overwrite the target. Zero or negative
		// thresholds keep the target's value. User name, password, comment flag and version are
		// never merged.
		if (sourceConfiguration.getSendAfterTotalEntries() > 0) {
			targetConfiguration.setSendAfterTotalEntries(sourceConfiguration
					.getSendAfterTotalEntries());
		}

		if (sourceConfiguration.getServerUrl() != null) {
			targetConfiguration.setServerUrl(sourceConfiguration.getServerUrl());
		}
	}

}
