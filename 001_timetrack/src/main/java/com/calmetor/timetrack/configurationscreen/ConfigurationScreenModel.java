/*
 * Holds the single Configuration that the screen edits and moves it between memory, the record
 * store and XML. initState or initConfiguration must run before the getters and setters, which
 * dereference the field without a null check, while saveState does nothing while it is unset.
 * Changes stay in memory until saveState is called.
 */
package com.calmetor.timetrack.configurationscreen;

import com.calmetor.timetrack.datamodel.Configuration;
import com.calmetor.timetrack.datamodel.ConfigurationMerger;
import com.calmetor.timetrack.store.RmsStore;
import com.calmetor.timetrack.store.StoreUtil;
import com.calmetor.timetrack.xml.XmlException;
import com.calmetor.timetrack.xml.XmlResponseProcessor;

import javax.microedition.rms.RecordStoreException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class ConfigurationScreenModel {


    private static final Logger log = LoggerFactory.getLogger(ConfigurationScreenModel.class);

    private Configuration configuration;


    public void initState() {
        // 1. Load Configuration object from persistent DB, if such a DB is not available then create a new object
        // with the default values
        Configuration config = (Configuration) StoreUtil.loadFirstEntry(RmsStore.CONFIGURATION);
        // The default configuration is used when the store has no entry; it is not saved here.
        config = (config == null) ? Configuration.defaultConfiguration() : config;
        initConfiguration(config);
    }

    public void saveState() {
        if (configuration == null) {
            return;
        }
        // Persist the configuration in the Configuration database
        try {
            RmsStore.CONFIGURATION.storeOrUpdate(configuration);
        } catch (RecordStoreException e) {
            // Storage failures are logged and swallowed, so callers cannot tell that a save
            // failed.
            log.error(e);
        }

    }


    public void loadConfiguration(final String xml) throws ConfigScreenException {
        if (xml == null) {
            throw new ConfigScreenException("Invalid input");
        }
        try {
            Configuration newConfig = XmlResponseProcessor.fetchConfiguration(xml);
            // Parsed values are merged into the existing object rather than replacing the field.
            ConfigurationMerger.merge(configuration, newConfig);
        } catch (XmlException e) {
            log.error(e);
            // Parse errors are rethrown carrying only their message.
            throw new ConfigScreenException(e.getMessage());
        }
    }


    public void initConfiguration(final Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }


    public int getThresholdEntriesCount() {
        return configuration.getSendAfterTotalEntries();
    }

    public boolean getCommentInputIndication() {
        return configuration.isCommentInputIndication();
    }


    public void setCommentInputIndication(final boolean indication) {
        configuration.setCommentInputIndication(indication);
    }

}
