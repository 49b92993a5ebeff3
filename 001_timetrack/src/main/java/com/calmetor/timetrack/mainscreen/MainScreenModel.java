package com.calmetor.timetrack.mainscreen;

import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.datamodel.ProjectEntryList;
import com.calmetor.timetrack.datamodel.ProjectEntryListMerger;
import com.calmetor.timetrack.datamodel.Response;
import com.calmetor.timetrack.datamodel.TimeEntry;
import com.calmetor.timetrack.datamodel.TimeEntryList;
import com.calmetor.timetrack.session.HTTPSSession;
import com.calmetor.timetrack.store.RmsStore;
import com.calmetor.timetrack.store.StoreUtil;
import com.calmetor.timetrack.xml.XmlException;
import com.calmetor.timetrack.xml.XmlRequestCreator;
import com.calmetor.timetrack.xml.XmlResponseProcessor;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

/**
 * Holds the stopped time entries and the project list for the main screen. It persists both
 * through RmsStore and sends all server calls through the one HTTPSSession below.
 */
public class MainScreenModel
{
   private static final Logger log = LoggerFactory.getLogger(MainScreenModel.class);
   private TimeEntryList stoppedTimeEntryList;
   private ProjectEntryList projectEntryList;
   private ProjectEntry latestModifiedProjectEntry;
   private HTTPSSession httpSession = new HTTPSSession();
   
   public TimeEntryList getStoppedTimeEntryList()
   {
      return stoppedTimeEntryList;
   }
   
   public ProjectEntryList getProjectEntryList()
   {
      return projectEntryList;
   }
   
   public ProjectEntry getLatestModifiedProjectEntry()
   {
      return latestModifiedProjectEntry;
   }
   
   public void initState()
   {
      // load timeEntriesList; if null, create new; if not null; it is stoppedTimeEntryList
      TimeEntryList timeEntries = (TimeEntryList) StoreUtil.loadFirstEntry(RmsStore.TIMEENTRYLIST);
      // An empty list replaces a missing record, so stopEntry can add to stoppedTimeEntryList
      // without a null check once initState has run.
      timeEntries = (timeEntries != null) ? timeEntries : new TimeEntryList();
      initTimeEntryList(timeEntries);
      
      // load projectList; it may be null if nothing has been stored yet
      ProjectEntryList projectEntries = (ProjectEntryList) StoreUtil.loadFirstEntry(RmsStore.PROJECTENTRIESLIST);
      // The project list may stay null here; isProjectEntriesStateInitialized reports that case.
      initProjectEntryList(projectEntries);
   }
   
   public void initTimeEntryList(TimeEntryList timeEntryList)
   {
      stoppedTimeEntryList = timeEntryList;
   }
   
   /**
    * If a list with entries is already held, the incoming list is merged into it and the held
    * object is kept. Otherwise the incoming list replaces it, even when that list is null.
    */
   public void initProjectEntryList(ProjectEntryList projectEntryList)
   {
      if (this.projectEntryList != null && this.projectEntryList.getProjectEntries() != null)
      {
         // Merge the incoming list with our existing list
         ProjectEntryListMerger.merge(this.projectEntryList, projectEntryList);
      }
      else  
      {
         this.projectEntryList = projectEntryList;
      }
      // A started entry takes precedence; the latest stopped entry is used only when none is
      // started. Both are null without a project list.
      latestModifiedProjectEntry = findLatestStartedProjectEntry();
      latestModifiedProjectEntry = (latestModifiedProjectEntry == null) ? findLatestStoppedProjectEntry() : latestModifiedProjectEntry;
   }
   
   public boolean isProjectEntriesStateInitialized()
   {
      if (projectEntryList != null && projectEntryList.getProjectEntries() != null)
      {
         return true;        
      }
      return false;
   }
   
   public String fetchProjectsAndConfigurationXmlFromServer(String serverUrl, String userName, String password) throws MainScreenException
   {
      if (serverUrl == null || userName == null || password == null)
      {
         throw new MainScreenException("Invalid input parameters. " +
                                       "ServerUrl or UserName or Password is null. " +
                                       "ServerUrl = " + serverUrl + 
                                       ", UserName = " + userName + 
                                       ", Password = " + password);
      }
      
      // Make a send entries call to the TimeTrack server
      Response response = sendEntriesToServer(null, serverUrl, userName, password, 0L);
      
      // A response is accepted when it is OK or OK with an updated project list; anything else
      // throws with the server's msg and code.
      if (!response.isOK()) 
      {
         if (!response.isOKAndProjectListUpdated()) {
            throw new MainScreenException("Server returned an error. \n" +
                     "Msg = " + response.getMsg() + ", \nCode = " + response.getCode());
         }
      }
      // Returns the server's raw response text, not the parsed Response.
      return response.getServerActualResponseMsg();
   }
   
   public void loadProjects(String xml) throws MainScreenException 
   {
      if (xml == null)
      {
         // A null xml is rejected before parsing; an XmlException is rethrown carrying only its
         // message.
         throw new MainScreenException("Invalid input");
      }
      try 
      {
         ProjectEntryList newProjectEntryList = XmlResponseProcessor.fetchProjectList(xml);
         // initProjectEntryList either merges the new list into the existing one
         // or takes the new list as it is
         initProjectEntryList(newProjectEntryList);
      } 
      catch (XmlException e) 
      {
         log.error(e);
         throw new MainScreenException(e.getMessage());
      }
   }
   
   /**
    * Returns the entry that was latest modified before this call. Null means either that this
    * entry was already started or that no entry had been modified yet.
    */
   public ProjectEntry startEntry(long time, String comment, ProjectEntry projectEntry) throws MainScreenException 
   {
      if (projectEntry == null) {
    	  throw new MainScreenException("ProjectEntry is null");
      }

      // An already started entry is left as it is, and latestModifiedProjectEntry does not change.
      if (projectEntry.isStarted()) 
      {
         if (log.isDebugEnabled()) 
         {
            log.debug("Entry is already started. Do nothing. Entry = " + projectEntry);
         }
         return null;
      }
      
      // Start our entry and remember it as the latest modified one
      projectEntry.setStarted(time, comment);
      // Read before the overwrite below so the caller gets the previous entry back.
      ProjectEntry previouslyModified = latestModifiedProjectEntry;
      latestModifiedProjectEntry = projectEntry;
      return previouslyModified;
   }

   public ProjectEntry stopEntry(long time, String comment, ProjectEntry projectEntry) throws MainScreenException 
   {
      if (projectEntry == null) 
      {
         throw new MainScreenException("ProjectEntry is null");
      }

      // Only an entry that is started and not yet stopped is stopped. Any other entry returns null
      // and changes nothing.
      if (!projectEntry.isStarted() || projectEntry.isStopped())
      {
         if (log.isDebugEnabled()) 
         {
            log.debug("Entry is either not started or is already stopped. Do nothing. Entry = " + projectEntry);
         }
         return null;
      }

      // Stop our entry, keep the stopped time entry and remember it as the latest modified one
      TimeEntry stoppedTimeEntry = projectEntry.setStopped(time, comment);
      // stoppedTimeEntryList must be set (initState or initTimeEntryList) or this throws
      // NullPointerException.
      stoppedTimeEntryList.add(stoppedTimeEntry);
      ProjectEntry previouslyModified = latestModifiedProjectEntry;
      latestModifiedProjectEntry = projectEntry;
      return previouslyModified;
   }
   
   /**
    * A negative threshold forces sending whenever at least one entry exists. With threshold 5: 3
    * entries give false, 5 give true; with -1: 1 entry gives true.
    */
   public boolean isThresholdEntriesCountReached(int thresholdCount)
   {
      if (stoppedTimeEntryList == null || stoppedTimeEntryList.getTimeEntries() == null) 
      {
         if (log.isInfoEnabled()) 
         {
            log.info("Sending - Not Possible. TimeEntryList is null");
         }
         return false;
      }
      
      int totalStoppedEntries = stoppedTimeEntryList.getTimeEntries().size();
      String msg = " Total TimeEntry count = " + stoppedTimeEntryList.getTimeEntries().size() + 
                   ", Stopped entries count = " + totalStoppedEntries + 
                   ", Threshold value = " + thresholdCount; 
      // Checked before the threshold, so an empty list returns false even when sending is forced.
      if (totalStoppedEntries == 0)
      {
         if (log.isInfoEnabled()) 
         {
            log.info("Sending - Not Possible. No sendable entries found." + msg);
         }
         return false;
      }
      else if (thresholdCount < 0 || totalStoppedEntries >= thresholdCount)
      {
         if (log.isInfoEnabled()) 
         {
            log.info("Sending - Possible. Threshold reached or forced." + msg);
         }
         return true;
      }
      else 
      {
         if (log.isInfoEnabled()) 
         {
            log.info("Sending - Not Possible. Threshold not reached." + msg);
         }
         return false;
      }
   }
   
   /**
    * This method sends currently existing stoppedTimeEntryList to server
    * 
    * @param String serverUrl - server url to send requests to
    * 
    * @param String userName - user name to be sent as part of request
    * 
    * @param String password - password to be sent as part of request
    * 
    * @param long projectListVersion - project list version to be sent as part of request
    * 
    * Similar method with Vector sendableTimeEntries as input parameter 
    * is also available @See sendEntriesToServer(...)
    */
   public Response sendEntriesToServer(String serverUrl, String userName, String password, long projectListVersion) throws MainScreenException 
   {
      if (serverUrl == null || userName == null || password == null)
      {
         throw new MainScreenException("Invalid input parameters. " +
                                       "ServerUrl or UserName or Password is null. " +
                                       "ServerUrl = " + serverUrl + 
                                       ", UserName = " + userName + 
                                       ", Password = " + password);
      }
      
      // Make a send entries call to the TimeTrack server
      Response response = sendEntriesToServer(stoppedTimeEntryList.getTimeEntries(), serverUrl, userName, password, projectListVersion);
      
      // Entries stay in stoppedTimeEntryList after a successful send; deleteAllStoppedEntries
      // removes them.
      if (!response.isOK()) 
      {
         if (!response.isOKAndProjectListUpdated())
         {
            throw new MainScreenException("Server response not OK" + 
                                          ". Msg = " + response.getMsg() +
                                          ", Code = " + response.getCode());
         }
      }
      
      return response;
   }
   
   /**
    * This method sends sendableTimeEntries (which is input parameter) to server.
    * 
    * This method does not require stoppedTimeEntryList to be initialized. 
    * 
    * This is a utility method will make sure to send entries provided in Vector sendableTimeEntries parameter. 
    * 
    * @param Vector sendableTimeEntries contains list of TimeEntry objects to be sent to server
    * 
    * @param String serverUrl - server url to send requests to
    * 
    * @param String userName - user name to be sent as part of request
    * 
    * @param String password - password to be sent as part of request
    * 
    * @param long projectListVersion - project list version to be sent as part of request
    */
   public Response sendEntriesToServer(Vector sendableTimeEntries, String serverUrl, String userName, String password, long projectListVersion) throws MainScreenException
   {
      // sendableTimeEntries may be null, as the project fetch passes it.
      if (serverUrl == null || userName == null || password == null)
      {
         throw new MainScreenException("Invalid input parameters. " +
                                       "ServerUrl or UserName or Password is null. " +
                                       "ServerUrl = " + serverUrl + 
                                       ", UserName = " + userName + 
                                       ", Password = " + password);
      }
      
      Response response = null;
      try 
      {
         // make http(s) call
         String responseXml = httpSession.postViaHttpConnection(serverUrl, createXmlRequest(sendableTimeEntries, userName, password, projectListVersion));
         // parse response
         response = XmlResponseProcessor.fetchResponse(responseXml);
      } 
      catch (IOException e) 
      {
         log.error(e);
         throw new MainScreenException(e.getMessage());
      }
      catch (XmlException e) 
      {
         log.error(e);
         throw new MainScreenException(e.getMessage());
      }

      // A null parse result becomes an exception, so this method never returns null.
      if (response == null) 
      {
         throw new MainScreenException("Error processing the response xml");
      } 
      return response;
   }
   
   public void deleteAllStoppedEntries()
   {
      // Does nothing when no time entry list has been loaded.
      if (stoppedTimeEntryList == null)
      {
         return;
      }
      
      stoppedTimeEntryList.deleteAllEntries();
   }

   /**
    * userName and password are required. timeEntries is passed on as given and may be null.
    */
   public String createXmlRequest(Vector timeEntries, String userName, String password, long projectListVersion) throws MainScreenException 
   {
      if (userName == null || password == null)
      {
         throw new MainScreenException("Invalid input parameters. " +
                                       "UserName or Password is null. " +
                                       "UserName = " + userName + 
                                       ", Password = " + password);
      }
      
      // Create the request xml
      String xml = XmlRequestCreator.createRequest(userName, password, timeEntries, 0, projectListVersion);
      if (log.isDebugEnabled()) 
      {
         if (log.isDebugEnabled()) 
         {
            log.debug("Xml request = " + xml);
         }
      }
      return xml;
   }
   
   public ProjectEntry findLatestStartedProjectEntry() 
   {
      return (projectEntryList != null) ? projectEntryList.findLatestStartedProjectEntry() : null;
   }
   
   public ProjectEntry findLatestStoppedProjectEntry() 
   {
      return (projectEntryList != null) ? projectEntryList.findLatestStoppedProjectEntry() : null;
   }

   /**
    * projectEntryList must be set, or this throws NullPointerException; the same holds for the
    * setter below.
    */
   public long getLatestProjectEntryBeginTime()
   {
      return projectEntryList.getLatestProjectEntryBeginTime();
   }

   public void setLatestProjectEntryBeginTime(long latestProjectEntryBeginTime)
   {
      projectEntryList.setLatestProjectEntryBeginTime(latestProjectEntryBeginTime);
   }
   
   /**
    * Each list is stored only when present; a null list leaves its stored record untouched. A
    * failure storing the first list skips the second.
    */
   public void saveState() throws MainScreenException 
   {
      try
      {
         if (stoppedTimeEntryList != null)
         {
            RmsStore.TIMEENTRYLIST.storeOrUpdate(stoppedTimeEntryList);
         }
         if (projectEntryList != null) 
         {
            RmsStore.PROJECTENTRIESLIST.storeOrUpdate(projectEntryList);
         }
      }
      catch (RecordStoreException e)
      {
         log.error(e);
         throw new MainScreenException(e.getMessage());
      }
   }
}
