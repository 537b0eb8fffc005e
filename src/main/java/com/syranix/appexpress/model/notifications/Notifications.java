/*
 * Keeps one shared in-memory copy of the notification settings held in SharedPreferences: the
 * frequency, the alarm hour and minute, the day an alarm interval starts, a list of collection
 * items picked for notifications, and a queue of pending notifications. Both lists are stored as
 * items in slots 0..lastIndex, and the last index is stored separately and mirrored in static
 * fields, so every load loop needs the index to be loaded or saved first. regenerateNotifs chooses
 * a path by frequency: it clears the queue, builds a new one with a generic item in slot 0, saves
 * it and schedules one AlarmManager broadcast to NotifsAlertReceiver. getNotifToShow and
 * deleteNotifShown then take items from the highest slot downward, and resetAlarm reschedules from
 * the stored interval-start day.
 */
package com.syranix.appexpress.model.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.broadcastreceivers.NotifsAlertReceiver;
import com.syranix.appexpress.utils.RegenerateNotifsTask;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Notifications {
	
	private static final String TAG = "Notifications";
	
    //Clases de objetos singleton
    private static Notifications appExpressNotifs = null;
    //Atributos
    private Frequency actualFrequency;
    /**
     * Hour of day in 0..23, as read by Calendar.HOUR_OF_DAY; used with actualMinute by setAlarm
     * and alarmTimeHasPassed.
     */
    private int actualHour;
    private int actualMinute;
    /**
     * Held as a full US-style date string made by dateToString, or null when no alarm interval is
     * stored.
     */
    private String alarmDaySetting; //El día desde el que cuenta el intervalo de la alarma (para calcular la cantidad de días)
    private ArrayList<NotifsCollectionItem> notifsColls;
    private ArrayList<NotifAppExpress> notifications;
    /**
     * Static last slot index of the stored collection items, or -1 when none; loadNotifsColls
     * reads slots 0 up to this value.
     */
    private static int notifsCollsLastIndex = -1;
    /**
     * Static last slot index of the queued notifications; -1 means the queue is empty, which is
     * what hasNotifsToShow tests.
     */
    private static int notifsLastIndex = -1;
    
    /**
     * 86400, used by getDaysBetween to turn a difference in seconds into whole days.
     */
    private static final long SECONDS_PER_DAY = 24 * 60 * 60;
    /**
     * Number of items added after the leading generic one, so a regenerated queue holds at most 7
     * items.
     */
    private static final int CANT_NOTIFS_FROM_COLLS = 6;

	//Patron Singleton
    private Notifications(SharedPreferences preferences) {
        init(preferences);
    }
    /**
     * The preferences argument is used only on the first call, which builds the instance; later
     * calls return that instance and ignore the argument.
     */
    public synchronized static Notifications getInstance(SharedPreferences preferences) {
        if (appExpressNotifs == null) {
        	appExpressNotifs = new Notifications(preferences);
        }
        return appExpressNotifs;
    }

    private void init(SharedPreferences preferences) {
    	loadActualFrequency(preferences);
    	loadActualTime(preferences);
    	// Each last index must be loaded before its list, because the list loaders loop up to the
    	// static index.
    	loadNotifsCollsLastIndex(preferences);
        loadNotifsColls(preferences);
    	loadNotifsLastIndex(preferences);
        loadNotifs(preferences);
        loadAlarmDaySetting(preferences);
    }
    
    /***************************************************/
	//Actual frequency
    /***************************************************/
    public Frequency getActualFrequency() {
		return actualFrequency;
	}
	public void setActualFrequency(Frequency aFreq) {
		this.actualFrequency = aFreq;
	}
    /**
     * The id is stored as a string, and the field changes only if commit() reports success; every
     * save method here follows this pattern.
     */
    public void saveActualFrequency(SharedPreferences preferences, Frequency aFreq) {
		SharedPreferences.Editor editPrefs = preferences.edit();
		editPrefs.putString("APPEXPRESS_NOTIFS_FREQUENCY", String.valueOf(aFreq.freqId));
		boolean result = editPrefs.commit();
		if (result) {
			setActualFrequency(aFreq);
		}
    }
    /**
     * When nothing is stored, the aVeces id is the default; if the stored string is not a number,
     * the exception is logged and actualFrequency keeps its previous value.
     */
    public void loadActualFrequency(SharedPreferences preferences) {
    	try {
    		int savedFreqId = Integer.parseInt(preferences.getString("APPEXPRESS_NOTIFS_FREQUENCY", 
					String.valueOf(Frequency.aVeces.freqId)));
			this.actualFrequency = Frequency.getFreqById(savedFreqId);
    	} catch (NumberFormatException ex) {
    		ex.printStackTrace();
    		Log.i(TAG,"loadActualFrequency(), NumberFormatException: " + ex.getMessage());
    	}
    }


	/***************************************************/
    //Horas
    /***************************************************/
    public void saveActualTime(SharedPreferences preferences, int aHour, int aMinute) {
    	saveActualHour(preferences, aHour);
    	saveActualMinute(preferences, aMinute);
    }
    public void saveActualHour(SharedPreferences preferences, int aHour) {
		SharedPreferences.Editor editPrefs = preferences.edit();
		editPrefs.putInt("APPEXPRESS_NOTIFS_HOUR", aHour);
		boolean result = editPrefs.commit();
		if (result) {
			setActualHour(aHour);
		}
    }
    public void saveActualMinute(SharedPreferences preferences, int aMinute) {
		SharedPreferences.Editor editPrefs = preferences.edit();
		editPrefs.putInt("APPEXPRESS_NOTIFS_MINUTES", aMinute);
		boolean result = editPrefs.commit();
		if (result) {
			setActualMinute(aMinute);
		}
    }
    public void loadActualTime(SharedPreferences preferences) {
		this.actualHour = loadActualHour(preferences);
		this.actualMinute = loadActualMinutes(preferences);
    }
    /**
     * With nothing stored, the default is the current hour, so a fresh setup takes the moment of
     * loading as its alarm time.
     */
    public int loadActualHour(SharedPreferences preferences) {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return preferences.getInt("APPEXPRESS_NOTIFS_HOUR",hour);
    }
    public int loadActualMinutes(SharedPreferences preferences) {
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		return preferences.getInt("APPEXPRESS_NOTIFS_MINUTES",minute);
    }
    /**
     * Pads each part to two digits, for example hour 7 and minute 5 give "07:05".
     */
    public String actualTimeToString() {
    	String sHour;
		if (this.actualHour < 10) {
			sHour = "0" + this.actualHour;
		} else {
			sHour = String.valueOf(this.actualHour); 
		}
		return sHour + ":" + ((this.actualMinute < 10) ? ("0" + this.actualMinute) : (String.valueOf(this.actualMinute)));
    }
	public int getActualHour() {
		return actualHour;
	}
	public void setActualHour(int aHour) {
		this.actualHour = aHour;
	}
	public int getActualMinute() {
		return actualMinute;
	}
	public void setActualMinute(int aMinute) {
		this.actualMinute = aMinute;
	}

	/*******************************************/
	//Fechas de seteo de la alarma
    /*******************************************/
	public String getAlarmDaySetting() {
		return alarmDaySetting;
	}
	public void setAlarmDaySetting(String aDate) {
		this.alarmDaySetting = aDate;
	}
    /**
     * Gives null when no date was saved, and resetAlarm takes null to mean there is nothing to
     * reschedule.
     */
    public void loadAlarmDaySetting(SharedPreferences preferences) {
		setAlarmDaySetting(preferences.getString("APPEXPRESS_NOTIFS_ALARM_DATE", null));
    }
    public void saveAlarmDaySetting(SharedPreferences preferences, String aDate) {
		SharedPreferences.Editor editPrefs = preferences.edit();
		editPrefs.putString("APPEXPRESS_NOTIFS_ALARM_DATE", aDate);
		boolean result = editPrefs.commit();
		if (result) {
			setAlarmDaySetting(aDate);
		}
    }
    /**
     * After the key is removed, reloading sets the field back to null.
     */
    public void deleteAlarmDaySetting(SharedPreferences preferences) {
		SharedPreferences.Editor editPrefs = preferences.edit();
		editPrefs.remove("APPEXPRESS_NOTIFS_ALARM_DATE");
		boolean result = editPrefs.commit();
		if (result) {
	    	loadAlarmDaySetting(preferences);
		}
    }
    
    /**
     * The FULL date format carries no time of day, so a round trip through stringToDate keeps only
     * the day, at local midnight.
     */
    private String dateToString(Date aDate) {
    	DateFormat dfDateFull = DateFormat.getDateInstance(DateFormat.FULL, Locale.US);
    	return dfDateFull.format(aDate);
    }
    /**
     * Returns null when parsing fails; the error is only logged.
     */
    private Date stringToDate(String stringDate) {
    	DateFormat dfDateFull = DateFormat.getDateInstance(DateFormat.FULL, Locale.US);
    	Date dDate = null;
    	try{
    		dDate = dfDateFull.parse(stringDate);
    	}catch (ParseException ex) {
    		Log.w(TAG, "Error formating Date, " + ex.getMessage());
    	}
    	return dDate;
    }
    //Calculo días de diferencia entre dos fechas
    private long getDaysBetween(Date firstDate, Date secondDate)
    {
        // Both dates are cut to local midnight first. Adding or subtracting half a day before the
        // integer division rounds to the nearest day, which absorbs a daylight-saving hour:
        // midnights three days apart across a one-hour shift are 255600 s, plus 43200 gives
        // 298800, divided by 86400 gives 3 (without it the result would be 2).
        long firstSeconds = truncateToDate(firstDate).getTime()/1000;
        long secondSeconds = truncateToDate(secondDate).getTime()/1000;
        long difference =  secondSeconds - firstSeconds;
        if(difference >= 0)
            difference += (12 * 60 * 60);
        else
            difference -= (12 * 60 * 60);
        return difference/ SECONDS_PER_DAY;
    }

    private Date truncateToDate(Date d) 
    { 
        // A java.sql.Date is returned unchanged; any other Date is cloned, so the caller's object
        // is left as it was.
        if (d instanceof java.sql.Date) return d; 
        d = (Date)d.clone(); 
        d.setHours(0); 
        d.setMinutes(0); 
        d.setSeconds(0); 
        // The setters above clear hours, minutes and seconds in local time; this line drops the
        // leftover milliseconds by cutting the time to whole seconds.
        d.setTime((d.getTime()/1000)*1000); 
        return d; 
    } 

	/**
	 * Builds today at the stored hour:minute:00 and reports true only when that moment is strictly
	 * before now.
	 */
	private boolean alarmTimeHasPassed() {
		boolean hasPassed = false;
		Calendar actualHour = Calendar.getInstance();
		Calendar alarmHour = Calendar.getInstance();
		alarmHour.set(Calendar.HOUR_OF_DAY, this.getActualHour());
		alarmHour.set(Calendar.MINUTE, this.getActualMinute());
		alarmHour.set(Calendar.SECOND, 0);
		if (alarmHour.before(actualHour)) {
			hasPassed = true;
		}
		return hasPassed;
	}

	/*******************************************/
	//Notifactions colls
    /*******************************************/
    public static void loadNotifsCollsLastIndex(SharedPreferences preferences) {
    	// A missing key gives -1, meaning no stored collection items.
    	setNotifsCollsLastIndex(preferences.getInt(
    			"APPEXPRESS_NOTIFS_COLLS_LAST_INDEX", -1));
    }
    public static void saveNotifsCollsLastIndex(SharedPreferences preferences, 
    		int aIndex) {
		SharedPreferences.Editor editPrefs = preferences.edit();
		editPrefs.putInt(
				"APPEXPRESS_NOTIFS_COLLS_LAST_INDEX", 
				aIndex);
		boolean result = editPrefs.commit();
		if (result) {
			setNotifsCollsLastIndex(aIndex);
		}
    }
	public static void setNotifsCollsLastIndex(int aIndex) {
		notifsCollsLastIndex = aIndex;
	}
	public static int getNotifsCollsLastIndex() {
		return notifsCollsLastIndex;
	}

    /**
     * Overwrites slots from 0, marks every item as included in notifications, and sets the last
     * index to count-1 (-1 for an empty list). Slots beyond that index stay stored but are not
     * read, because loadNotifsColls stops at the last index; this static version does not reload
     * the instance list.
     */
    public static void saveNotifsColls(
    		SharedPreferences preferences, 
    		List<Collection> colls) {
    	int index = -1;
    	Iterator<Collection> iter = colls.iterator();
    	while (iter.hasNext()) {
    		Collection coll = iter.next();
    		NotifsCollectionItem notifsCollItem = new NotifsCollectionItem(
    				coll.getId(), 
    				coll.getIcon(), 
    				coll.getTitle(), 
    				true);
    		index++;
    		notifsCollItem.saveNotifCollItem(preferences, index);
    	}
		saveNotifsCollsLastIndex(preferences, index);
    }
    /**
     * Appends after the current last index rather than from 0: with last index 2 and three items,
     * it writes slots 3, 4 and 5, saves 5, then reloads the in-memory list.
     */
    public void saveNotifsColls(
    		SharedPreferences preferences, 
    		ArrayList<NotifsCollectionItem> aNotifsColls) {
    	int index = getNotifsCollsLastIndex();
		for (int i = 0; i < aNotifsColls.size(); i++) {
			index++;
			aNotifsColls.get(i).saveNotifCollItem(preferences, index);
		}
		saveNotifsCollsLastIndex(preferences, index);
    	loadNotifsColls(preferences);
    }
    
    /**
     * Removes slots 0..last, resets the index to -1 and reloads, which leaves an empty list.
     */
    public void deleteNotifsColls(SharedPreferences preferences) {
    	int index = getNotifsCollsLastIndex();
		for (int i = 0; index >= i; i++) {
		NotifsCollectionItem aItem = new NotifsCollectionItem();
			aItem.deleteNotifCollItem(preferences, i);
		}
		saveNotifsCollsLastIndex(preferences, -1);
    	loadNotifsColls(preferences);
    }
    
    /**
     * Builds the kept items from the in-memory list, then rewrites the stored list and starts a
     * RegenerateNotifsTask so the queue no longer draws from the removed collection.
     */
    public void deleteANotifCollItem(SharedPreferences preferences, String anAppId) {
    	//Borro el item de la memoria
    	//Recorro colls en memoria
    	ArrayList<NotifsCollectionItem> newNotifsColls = new ArrayList<NotifsCollectionItem>(); 
    	Iterator<NotifsCollectionItem> iter = getNotifsColls().iterator();
    	while (iter.hasNext()) {
    		NotifsCollectionItem anItem = iter.next();
    		if (!anItem.getAppId().equals(anAppId)) {
    			newNotifsColls.add(anItem);
    		}
    	}
    	// Must run before saveNotifsColls: the delete resets the last index to -1, so the append
    	// writes the kept items from slot 0 onward.
    	deleteNotifsColls(preferences);
		saveNotifsColls(preferences, newNotifsColls);

		new RegenerateNotifsTask().execute();
    }
    
    /**
     * Looks up each id through the data access layer, skips ids that return no collection, and
     * appends the rest; unlike the single-collection overload, it does not start a regeneration.
     */
    public void saveANotifCollItem(SharedPreferences preferences, ArrayList<String> appIds) {
        AppExpressApp app = AppExpressApp.getInstance();

        ArrayList<NotifsCollectionItem> newNotifsColls = new ArrayList<NotifsCollectionItem>(); 
        for (String anAppId : appIds) {
			Collection coll = app.getDataAccessLayer().getCollection(AppExpressApp.getContext(), anAppId);
			if (coll != null) {
				NotifsCollectionItem aItem = new NotifsCollectionItem(
						coll.getId(), 
		            	coll.getIcon(),  
		            	coll.getTitle(), 
		            	true);
				newNotifsColls.add(aItem);
			}
        }
    	if (newNotifsColls!= null && newNotifsColls.size() > 0) {
    		saveNotifsColls(preferences, newNotifsColls);
    	}
    }

    /**
     * Appends one item for the given collection and then starts a RegenerateNotifsTask.
     */
    public void saveANotifCollItem(SharedPreferences preferences, Collection aColl) {
        ArrayList<NotifsCollectionItem> newNotifsColls = new ArrayList<NotifsCollectionItem>(); 
		NotifsCollectionItem aItem = new NotifsCollectionItem(
				aColl.getId(), 
	        	aColl.getIcon(),  
	        	aColl.getTitle(), 
	        	true);
		newNotifsColls.add(aItem);
		saveNotifsColls(preferences, newNotifsColls);
		
		new RegenerateNotifsTask().execute();
    }

    
    /**
     * Reuses the existing list object when there is one, so callers holding it see the new
     * contents; a slot whose appId is null ends the loop, so a gap cuts the list short.
     */
    public void loadNotifsColls(SharedPreferences preferences) {
    	int index = getNotifsCollsLastIndex();
    	if (getNotifsColls() == null) {
    		setNotifsColls(new ArrayList<NotifsCollectionItem>());
    	} else {
    		getNotifsColls().clear();
    	}
		for (int i = 0; index >= i; i++) {
		NotifsCollectionItem aItem = new NotifsCollectionItem();
			aItem.loadNotifCollItem(preferences, i);
			if (aItem.getAppId() == null) {
				break;
			}
			getNotifsColls().add(aItem);
		}
    }
    
    public ArrayList<NotifsCollectionItem> getNotifsColls() {
    	return notifsColls;
    }
    public void setNotifsColls(ArrayList<NotifsCollectionItem> aNotifsColls) {
        this.notifsColls = aNotifsColls;
    }
    /**
     * Each item is rebuilt from its four fields, so changing a returned item leaves the in-memory
     * list unchanged.
     */
    public ArrayList<NotifsCollectionItem> cloneNotifsColls() {
    	ArrayList<NotifsCollectionItem> another = new ArrayList<NotifsCollectionItem>();
    	for (int i = 0; i < getNotifsColls().size(); i++) {
        	NotifsCollectionItem aItem = new NotifsCollectionItem(
        			getNotifsColls().get(i).getAppId(), 
        			getNotifsColls().get(i).getIconUrl(), 
        			getNotifsColls().get(i).getTitle(), 
        			getNotifsColls().get(i).getInNotifs());
        	another.add(aItem);
		}
    	return another;
    }
    /**
     * Gives false when the list is null or empty, and otherwise true as soon as one item is marked
     * for notifications.
     */
    private boolean hasActiveNotifsColls() {
    	boolean hasActive = false;
    	if (getNotifsColls() != null && getNotifsColls().size() > 0) {
        	for (int i = 0; i < getNotifsColls().size(); i++) {
				if (getNotifsColls().get(i).getInNotifs()) {
					hasActive = true;
					break;
				}
			}
    	}
    	return hasActive;
    }
    
    /**
     * Returns the same item objects, filtered to those marked for notifications.
     */
    private ArrayList<NotifsCollectionItem> getActiveNotifsColls() {
        ArrayList<NotifsCollectionItem> activeColls = new ArrayList<NotifsCollectionItem>();
    	for (int i = 0; i < getNotifsColls().size(); i++) {
			if (getNotifsColls().get(i).getInNotifs()) {
				activeColls.add(getNotifsColls().get(i));
			}
		}
    	return activeColls;
    }
    /*******************************************/


	/*******************************************/
	//Notificaciones
    /*******************************************/
    public static void loadNotifsLastIndex(SharedPreferences preferences) {
    	setNotifsLastIndex(preferences.getInt(
    			"APPEXPRESS_NOTIFS_LAST_INDEX", -1));
    }
    public static void saveNotifsLastIndex(SharedPreferences preferences, 
    		int aIndex) {
		SharedPreferences.Editor editPrefs = preferences.edit();
		editPrefs.putInt(
				"APPEXPRESS_NOTIFS_LAST_INDEX", 
				aIndex);
		boolean result = editPrefs.commit();
		if (result) {
			setNotifsLastIndex(aIndex);
		}
    }
	public static void setNotifsLastIndex(int aIndex) {
		notifsLastIndex = aIndex;
	}
	public static int getNotifsLastIndex() {
		return notifsLastIndex;
	}
	
    public ArrayList<NotifAppExpress> getNotifs() {
    	return notifications;
    }
    public void setNotifs(ArrayList<NotifAppExpress> aNotifs) {
        this.notifications = aNotifs;
    }

	/**
	 * Writes slots 0..size-1 and, for a non-empty list, saves size-1 as the last index before
	 * reloading, so any higher slots left from earlier are ignored.
	 */
	public void saveNotifs(
    		SharedPreferences preferences, 
    		ArrayList<NotifAppExpress> aNotifs) {
    	int lastIndex = 0;
		for (int i = 0; i < aNotifs.size(); i++) {
			aNotifs.get(i).saveNotif(preferences, i);
			lastIndex = i;
		}
		saveNotifsLastIndex(preferences, lastIndex);
    	loadNotifs(preferences);
    }

    /**
     * Removes every slot up to the last index and resets it to -1, so hasNotifsToShow gives false
     * afterwards.
     */
    public void deleteNotifs(SharedPreferences preferences) {
    	int index = getNotifsLastIndex();
		for (int i = 0; index >= i; i++) {
			NotifAppExpress aItem = new NotifAppExpress();
			aItem.deleteNotif(preferences, i);
		}
		saveNotifsLastIndex(preferences, -1);
    	loadNotifs(preferences);
    }

    /**
     * Like loadNotifsColls, it reuses the list object and stops at the first empty slot.
     */
    public void loadNotifs(SharedPreferences preferences) {
    	int index = getNotifsLastIndex();
    	//Inicializo la lista y la borro si es necesario
    	if (getNotifs() == null) {
    		setNotifs(new ArrayList<NotifAppExpress>());
    	} else {
    		getNotifs().clear();
    	}
		for (int i = 0; index >= i; i++) {
			NotifAppExpress aItem = new NotifAppExpress();
			aItem.loadNotif(preferences, i);
			//La genérica no tiene appId: el fin de la lista es un item sin título
			if (aItem.getTitle() == null) {
				break;
			}
			getNotifs().add(aItem);
		}
    }
    /****************************************/
    
    /****************************************/
    //Generación de las notificaciones
    /****************************************/
    public boolean hasNotifsToShow() {
		// Stays true until deleteNotifShown has used up slot 0 and lowered the index to -1.
		return (getNotifsLastIndex() != -1);
	}
	
	/**
	 * Reads the slot at the current last index, so check hasNotifsToShow first; at -1 it would ask
	 * for slot -1.
	 */
	public NotifAppExpress getNotifToShow(SharedPreferences preferences) {
		NotifAppExpress aNotif = new NotifAppExpress();
		return aNotif.loadNotif(preferences, getNotifsLastIndex());
	}
	
	/**
	 * Takes the top slot off the queue: with last index 6, slot 6 is removed and the index becomes
	 * 5. The generic item in slot 0 is therefore shown last.
	 */
	public void deleteNotifShown(SharedPreferences preferences) {
		int nro = getNotifsLastIndex();
		NotifAppExpress aNotif = new NotifAppExpress();
		aNotif.deleteNotif(preferences, nro);
		saveNotifsLastIndex(preferences, nro-1);
		loadNotifs(preferences);
	}
	
	/**
	 * Slot 0 always holds a generic item. After it come up to 6 items from the given collections,
	 * or exactly 6 generic ones when there are none.
	 */
	private ArrayList<NotifAppExpress> generateNewNotifs(ArrayList<NotifsCollectionItem> nColls) {
		ArrayList<NotifAppExpress> theNotifs = new ArrayList<NotifAppExpress>();
		//Primero siempre pongo una genérica
		NotifAppExpress aGenericNotif = generateAGenericNotif();
		theNotifs.add(aGenericNotif);
		if (nColls != null && nColls.size() > 0) {
			ArrayList<NotifAppExpress> notifsFromColls = generateNewNotifsFromColls(nColls);
			theNotifs.addAll(notifsFromColls);
		} else {
			ArrayList<NotifAppExpress> notifsGenerics = generateNewNotifsGenerics();
			theNotifs.addAll(notifsGenerics); 
		}
		return theNotifs;	
	}
	
	/**
	 * Each of the 6 random picks is looked up again; a pick whose collection is not found is
	 * skipped, so the result can be shorter than 6, and a collection with no random article gets a
	 * generic item instead.
	 */
	private ArrayList<NotifAppExpress> generateNewNotifsFromColls(ArrayList<NotifsCollectionItem> nColls) {
		ArrayList<NotifAppExpress> theNotifs = new ArrayList<NotifAppExpress>();

		NotifAppExpress aNotif;
        AppExpressApp app = AppExpressApp.getInstance();

        //Colecciones al azar
  		ArrayList<NotifsCollectionItem> randomNotifsColls = getRandomNotifsColls(nColls);
		for (int index = 0; index < randomNotifsColls.size(); index++) {
			//Recupero los artículos de la colección
			Collection coll = app.getDataAccessLayer().getCollection(AppExpressApp.getContext(), randomNotifsColls.get(index).getAppId());
			if (coll != null) {
				coll.setArticles(app.getDataAccessLayer().getCollectionArticles(AppExpressApp.getContext(), coll.getId()));
				//Elijo un artículo al azar
				Article art = coll.getRandomArticle();
				if (art != null) {
					aNotif = new NotifAppExpress(art, app.getNotifResIconId());
					theNotifs.add(aNotif);
				} else {
					//Sin artículo, pongo una genérica
					NotifAppExpress aGenericNotif = generateAGenericNotif();
					theNotifs.add(aGenericNotif);
				}
			}
		}
		return theNotifs;	
	}
	
	/**
	 * Fills all 6 slots with generic items when no active collection exists.
	 */
	private ArrayList<NotifAppExpress> generateNewNotifsGenerics() {
		ArrayList<NotifAppExpress> theNotifs = new ArrayList<NotifAppExpress>();
		for (int index = 0; index < CANT_NOTIFS_FROM_COLLS; index++) {
			NotifAppExpress aNotif = generateAGenericNotif();
			theNotifs.add(aNotif);
		}
		return theNotifs;
	}
	
	/**
	 * Uses the app name as title and a fixed string resource as text, with type generic and no
	 * article data.
	 */
	private NotifAppExpress generateAGenericNotif() {
		NotifAppExpress aNotif;
		AppExpressApp app = AppExpressApp.getInstance();
		aNotif = new NotifAppExpress(null, app.getNotifResIconId(), null, 
			AppExpressApp.getContext().getResources().getString(R.string.app_name),
			AppExpressApp.getContext().getResources().getString(R.string.notifs_syranix_chekcout_text), 
			null, NotifAppExpress.NotifType.generic);
		return aNotif;
	}
	/**
	 * Picks with replacement, so one collection can appear several times; nColls must not be
	 * empty, since nextInt(0) throws IllegalArgumentException.
	 */
	private ArrayList<NotifsCollectionItem> getRandomNotifsColls(ArrayList<NotifsCollectionItem> nColls) {
		Random rn = new Random();
		ArrayList<NotifsCollectionItem> randomColls = new ArrayList<NotifsCollectionItem>();
		for (int index = 0; index < CANT_NOTIFS_FROM_COLLS; index++) {
			int nroRandom = rn.nextInt(nColls.size());
			NotifsCollectionItem aNotifsCollItem = nColls.get(nroRandom);
			randomColls.add(aNotifsCollItem);
		}
		return randomColls;
	}
	
	public void regenerateNotifs(SharedPreferences preferences) {
		// Frequency values other than these three do nothing.
		switch(getActualFrequency()){
			case aVeces:
				regenerateAVecesNotifs(preferences);
				break;
			case diario:
				regenerateDiarioNotifs(preferences);
				break;
			case apagado:
				regenerateApagadoNotifs(preferences);
				break;
		}
	}

	/**
	 * Rebuilds the queue, saves the current time again so the stored time matches what the alarm
	 * uses, and schedules the alarm one full interval from today.
	 */
	private void regenerateAVecesNotifs(SharedPreferences preferences) {
		ArrayList<NotifAppExpress> newNotifs = new ArrayList<NotifAppExpress>();
		deleteNotifs(preferences);
		//Genero nuevas notificaciones
		if (hasActiveNotifsColls()) {
			newNotifs = generateNewNotifs(getActiveNotifsColls());
		} else {
			newNotifs = generateNewNotifs(null); 
		}
		saveNotifs(preferences, newNotifs);
		//Guardo la hora seteada
		saveActualTime(preferences, getActualHour(), getActualMinute());
		//Seteo alarma a n días (siendo n la cantidad de días de "A VECES")
		setAlarm(preferences, actualFrequency.cantDias);
	}
	
	/**
	 * Same rebuild as aVeces; the alarm goes later today if the stored time has not yet passed,
	 * and otherwise one full interval ahead.
	 */
	private void regenerateDiarioNotifs(SharedPreferences preferences) {
		ArrayList<NotifAppExpress> newNotifs = new ArrayList<NotifAppExpress>();
		deleteNotifs(preferences);
		//Genero nuevas notificaciones
		if (hasActiveNotifsColls()) {
			newNotifs = generateNewNotifs(getActiveNotifsColls());
		} else {
			newNotifs = generateNewNotifs(null); 
		}
		saveNotifs(preferences, newNotifs);
		//Guardo la hora seteada
		saveActualTime(preferences, getActualHour(), getActualMinute());
		//Seteo la alarma en el día si todavía no se pasó la hora, sino a partir de mañana
		if (alarmTimeHasPassed()) {
			//setearla a partir del día siguiente
			setAlarm(preferences, actualFrequency.cantDias);
		} else {
			//Setear en el mismo dia ahora
			setAlarm(preferences, 0);
		}
	}
	
	/**
	 * Clears the queue and cancels the alarm, which also removes the stored interval-start day.
	 */
	private void regenerateApagadoNotifs(SharedPreferences preferences) {
		//Borro todas las notifs
		deleteNotifs(preferences);
		//Borro alarm
		deleteAlarm(preferences);
	}
	
	/**
	 * cantDays counts days from today to the alarm. The request code and intent match
	 * deleteAlarm's, so cancel() removes any alarm set before; if the frequency has no days,
	 * nothing is scheduled and no start day is saved.
	 */
	public void setAlarm(SharedPreferences preferences, int cantDays) {
	    Context context = AppExpressApp.getContext();
	    Intent notifIntent = new Intent(context, NotifsAlertReceiver.class);
	    PendingIntent operation = PendingIntent.getBroadcast(
	    		context, 328715, 
	            notifIntent, 
	            PendingIntent.FLAG_UPDATE_CURRENT);
		//Cancelo cualquier seteo de alarma anterior
	    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(operation);

		if (actualFrequency.cantDias > 0) {
			  Calendar calendar = Calendar.getInstance();
			  calendar.set(Calendar.HOUR_OF_DAY, this.getActualHour());
			  calendar.set(Calendar.MINUTE, this.getActualMinute());
			  calendar.set(Calendar.SECOND, 0);
			  //Guardo el día desde el que cuenta el intervalo completo que termina en la alarma
			  calendar.add(Calendar.DATE, cantDays - actualFrequency.cantDias);
			  Date diaHoraSeteo = calendar.getTime();

			  calendar.add(Calendar.DATE, actualFrequency.cantDias);
			  // A one-shot RTC_WAKEUP alarm at today + cantDays at the stored time, which wakes
			  // the device at that wall-clock moment.
			  alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);
			  //Guardo ese día de inicio del intervalo
			  saveAlarmDaySetting(preferences, dateToString( diaHoraSeteo ));
		}
	}

	/**
	 * Runs only when an interval start is stored. With an interval of 3 started two days ago,
	 * daysBetween is 2 and setAlarm(1) places the alarm tomorrow at the stored time.
	 */
	public void resetAlarm(SharedPreferences preferences) {
		//Vemos si tiene que restearse la alarma:
		//se toma el día en que se configuró la alarma y se resetea con
		//n = [días del intervalo - (día actual - día de configuración)] días

		  Calendar calendar = Calendar.getInstance();
		  Date diaHoraActual = calendar.getTime();
		  if (getAlarmDaySetting() != null) {
              int daysBetween = (int) getDaysBetween(
            		  stringToDate(getAlarmDaySetting()), 
            		  diaHoraActual);
			  setAlarm(preferences, actualFrequency.cantDias - daysBetween);
		}
	}

	/**
	 * Builds the same PendingIntent as setAlarm so cancel() matches it, then clears the stored
	 * start day so resetAlarm does nothing afterwards.
	 */
	public void deleteAlarm(SharedPreferences preferences) {
	    Context context = AppExpressApp.getContext();
	    Intent notifIntent = new Intent(context, NotifsAlertReceiver.class);
	    PendingIntent operation = PendingIntent.getBroadcast(
	    		context, 328715, 
	            notifIntent, 
	            PendingIntent.FLAG_UPDATE_CURRENT);
		//Cancelo cualquier seteo de alarma anterior
	    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(operation);
		//Borro las fechas almacenadas
		deleteAlarmDaySetting(preferences);
	}

    /**************************************/
}
