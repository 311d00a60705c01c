/*
 * Throttles imports keyed by a string identifier, using a lazily created static map of ImportInfo.
 * Callers ask ShouldStartImport before an import and must call ImportDone after it: the first
 * marks the identifier as running, and the second clears that flag and records the time on
 * success. A key is refused while it is running or while its last successful import is younger
 * than the given interval.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import java.util.Date;
import java.util.HashMap;

/// <summary>
/// Handles import requests and makes sure, an import only runs if no other of the same type is currently running and the time interval is long enough to fullfill the request.
/// </summary>
public class ImportScheduler {

    private static HashMap<String, ImportInfo> _importTimesDictionary;
    private static HashMap<String, ImportInfo> GetImportTimesDictionary()
    {
        // Created on first use; the map lives as long as the class stays loaded.
        if (_importTimesDictionary == null)
        {
            _importTimesDictionary = new HashMap<String, ImportInfo>();
        }
        return _importTimesDictionary;
    }

    /// <summary>
    /// Returns true if an import should start
    /// </summary>
    public static boolean ShouldStartImport(String importIdentifier, int minimumImportTimeIntervalInSeconds)
    {
        if (GetImportTimesDictionary().containsKey(importIdentifier))
        {
            ImportInfo lastImport = GetImportTimesDictionary().get(importIdentifier);
           
            if (lastImport.IsCurrentlyImporting)
            {
            	Logger.Log("ImportScheduler", "NO IMPORT of " + importIdentifier + ", because is currently importing");
            	return false;
            }
            
            if(lastImport.Date != null) {
            	// Milliseconds are divided as longs before widening, so the gap is in whole
            	// seconds: 1999 ms counts as 1. With an interval of 300 and a last import 120 s
            	// ago, the import is refused.
            	double differenceInSeconds = (new Date().getTime() - lastImport.Date.getTime()) / 1000;         
                if (differenceInSeconds < minimumImportTimeIntervalInSeconds)
                {
                	Logger.Log("ImportScheduler", "NO IMPORT of " + importIdentifier + ", because last import was " + differenceInSeconds + " seconds ago.");
                	return false;
                }
                else
                {
                	Logger.Log("ImportScheduler", "DO IMPORT of " + importIdentifier + ", because last import was " + differenceInSeconds + " seconds ago");
                }
            }
        }
        
        // The new entry replaces the old one with Date null, so if this import then fails, the
        // next call is not throttled.
        ImportInfo importInfo = new ImportInfo();
        importInfo.IsCurrentlyImporting = true;
        GetImportTimesDictionary().put(importIdentifier, importInfo);
        return true;
    }

    public static void ImportDone(String importIdentifier, boolean successful)
    {
    	Logger.Log("ImportScheduler", "Import of " + importIdentifier + " DONE succesful=" + successful);
    	
        // Identifiers never started through ShouldStartImport are ignored.
        if (GetImportTimesDictionary().containsKey(importIdentifier))
        {
            ImportInfo importInfo = GetImportTimesDictionary().get(importIdentifier);
            importInfo.IsCurrentlyImporting = false;
            if (successful)
            {
            	importInfo.Date = new Date();
            }
        }
    }
}
