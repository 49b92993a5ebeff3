package com.calmetor.timetrack.datamodel;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class ProjectEntryListMerger {

	private static final Logger log = LoggerFactory
			.getLogger(ProjectEntryListMerger.class);

	/**
	 * Merge the two ProjectEntryLists. Deletes all the existing entries in the
	 * targetProjectEntryList and adds all the ProjectEntries of the
	 * sourceProjectEntryList to the targetProjectEntryList.
	 * 
	 * However before deleting, find the state of the latest ProjectEntry (to be
	 * exact "latestTimeEntry" of ProjectEntry) and update the corresponding
	 * entry in the sourceProjectEntryList.
	 * 
	 * @param targetProjectEntryList
	 *            This will finally hold all entries of the
	 *            sourceProjectEntryList.
	 * @param sourceProjectEntryList
	 *            Entries are copied from this instance
	 */
	public static void merge(ProjectEntryList targetProjectEntryList,
			ProjectEntryList sourceProjectEntryList) {
		// A started entry is preferred. The latest stopped one is used only when none is started.
		ProjectEntry latestProjectEntry = targetProjectEntryList
				.findLatestStartedProjectEntry();

		latestProjectEntry = (latestProjectEntry != null) ? latestProjectEntry
				: targetProjectEntryList.findLatestStoppedProjectEntry();

		if (log.isDebugEnabled()) {
			String latestProjectEntryStatus = "Unknown";
			if (latestProjectEntry != null && latestProjectEntry.isStarted()) {
				latestProjectEntryStatus = "Started";

			} else if (latestProjectEntry != null
					&& latestProjectEntry.isStopped()) {
				latestProjectEntryStatus = "Stopped";
			}

			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer(
						"Latest ProjectEntry in target = ").append(
						latestProjectEntry).append(", status = ").append(
						latestProjectEntryStatus).toString());
			}
		}

		// The target's time entry is carried over to the matching source entry, so the running or
		// last timer survives the list replacement. The TimeEntry object is then shared, not
		// copied.
		if (latestProjectEntry != null) {
			ProjectEntry matchingSourceEntry = sourceProjectEntryList
					.findProjectEntry(latestProjectEntry.getProjectName(),
							latestProjectEntry.getProjectId(),
							latestProjectEntry.getPhaseName(),
							latestProjectEntry.getPhaseId());

			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer(
						"Matching ProjectEntry in source = ").append(
						matchingSourceEntry).toString());
			}

			// With no matching source entry, the target's time entry is dropped along with the old
			// list.
			if (matchingSourceEntry != null) {
				matchingSourceEntry.setLatestTimeEntry(latestProjectEntry
						.getLatestTimeEntry());
				if (log.isDebugEnabled()) {
					log.debug("Source ProjectEntry updated");
				}
			}
		}
		// This must come after the lookup above, because deleting first would leave nothing to
		// carry over. Both lists must be non-null here.
		targetProjectEntryList.deleteAllEntries();
		targetProjectEntryList.addAllEntries(sourceProjectEntryList);
		// The version is taken from the source even when the source list is empty. The begin time
		// stays, as it belongs to the time entry carried over above.
		targetProjectEntryList
				.setProjectEntryListVersion(sourceProjectEntryList
						.getProjectEntryListVersion());
	}
}
