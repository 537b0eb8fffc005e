/*
 * Static helpers shared by the app: a stored account-created flag, locale, screen, device and
 * version strings, parsing of quote and scheme URIs, relative time text, image download, a manual
 * sync request and analytics labels. Most methods are independent and stateless. The exceptions
 * are the static cache of flag drawable ids and the "prefs_randomquotes" preferences file shared
 * by the account-flag getter and setter. Failures mostly end as a default value (null, "",
 * "en_US", "unavailable", -1) instead of an exception.
 */
package com.syranix.appexpress.utils;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.R;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.SyncStates;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Libreria de utilidades comunes a todas las clases de la aplicación
 *
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * The column list and the index constant must stay in step: SYNC_STATE is the position of
     * "sync_state" in PROJECTION.
     */
    private interface AppIsLocalQuery {
        static final String[] PROJECTION = {
                "sync_state",
        };

        static final int SYNC_STATE = 0;
    }

    /**
     * Cache of drawable ids keyed by the two-letter lowercase language code, created on first use
     * and kept for the whole process; ids that were not found are stored too.
     */
    private static HashMap<String, Integer> languageFlags;

    /**
     * Obtiene desde las preferencias si la cuenta ha sido creada o no.
     * Si es la primera ejecución devolverá una cadena vacía
     */
    public static String getAccountFlagFromPreferences(Context argContext) {
        SharedPreferences sharedPrefs;
        // MODE_PRIVATE opens the preferences file private to the app; the same file name is used by
        // saveAccountFlagInPreferences, so the two methods share one flag.
        sharedPrefs = argContext.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
        return sharedPrefs.getString("SYNC_ACCOUNT_FLAG", "");
    }

    /**
     * Guarda en las preferencias el hecho de que la cuenta ha sido creada.
     *
     * @return true si se guardó correctamente.
     */
    public static boolean saveAccountFlagInPreferences(Context argContext) {
        SharedPreferences sharedPrefs;
        sharedPrefs = argContext.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editSharedPrefs = sharedPrefs.edit();
        editSharedPrefs.putString("SYNC_ACCOUNT_FLAG",
                "ACCOUNT_CREATED");
        // commit writes synchronously and returns whether the write succeeded, which is why the
        // result can be returned directly.
        return editSharedPrefs.commit();
    }

    /**
     * Obtiene la descripcion de un locale
     *
     * @param locale     String que representa al locale, por ejemplo es_ES
     * @return Si existe el recurso, devolverá el String con el titulo, sino null.
     */
    public static String getLocaleDescrip(Context argContext, String locale) {
        String localeTitle = null;
        try {
            // getIdentifier gives 0 when no string "locale_descrip_<locale>" exists, and
            // getString(0) then throws NotFoundException, which is caught so a missing description
            // gives null; for example "es_ES" looks up "locale_descrip_es_ES".
            localeTitle = argContext.getString(argContext.getResources().getIdentifier(
                    "locale_descrip_" + locale, "string", argContext.getPackageName()));
        } catch (Resources.NotFoundException nfe) {
            Log.w(TAG, "String " + "locale_descrip_" + locale + ", not found.");
        }

        return localeTitle;
    }

    /**
     * Obtiene la anchura de la pantalla
     *
     * @param contextActivity Activity actual
     */
    public static int getScreenWidth(Activity contextActivity) {
        DisplayMetrics metrics = new DisplayMetrics();
        contextActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in physical pixels of the default display, not density-independent units.
        return metrics.widthPixels;
    }

    /**
     * Obtiene la localización del usuario
     *
     * @return Si no puede obtenerlo, devolverá "en_US"
     */
    public static String getUserLocale(Context argContext) {
        String userLocale = "en_US";

        try {
            // Locale.toString joins language and country with an underscore, for example "es_ES";
            // any exception keeps "en_US" and is only logged to Crashlytics.
            userLocale = argContext.getResources().getConfiguration().locale.toString();
        } catch (Exception e) {
            Crashlytics.log("No se pudo obtener user locale - Utils.getUserLocale()");
        }

        return userLocale;
    }

    /**
     * Determina si la aplicación está en modo local (sin conexion)
     */
    public static boolean appIsLocal(String argAppId, ContentResolver resolver) {
        boolean result = false;

        // The ordering only decides which row is read when several configs share the same
        // application id, because only the first row is used.
        Cursor cursor = resolver.query(QuotesLibContract.AppConfigs.CONTENT_URI, AppIsLocalQuery.PROJECTION,
                "application_id = ?",
                new String[]{argAppId},
                "applicationTitle COLLATE NOCASE ASC ");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first row's sync_state decides the result; no rows or a null cursor
                // give false.
                SyncStates aSyncState = SyncStates.valueFrom(cursor.getString(AppIsLocalQuery.SYNC_STATE));
                if (aSyncState.isEnable()) {
                    result = true;
                }
            }
            // The cursor is closed on every non-null path, whether or not a row was found.
            cursor.close();
        }

        return result;
    }


    /**
     * Returns -1 for a null locale, 0 when no drawable "language_flag_<code>" exists, and the
     * drawable id otherwise.
     */
    public static int getLanguageFlagResIdForLocale(String argAppLocale, Context argContext) {
        int flagResId = -1;

        if (languageFlags == null) {
            languageFlags = new HashMap<String, Integer>();
        }

        if (argAppLocale != null) {
            // Only the first two characters count, so "es_ES" and "ES_mx" both use key "es"; a
            // locale shorter than two characters makes substring throw
            // StringIndexOutOfBoundsException.
            String languageKey = argAppLocale.substring(0, 2).toLowerCase();
            if (languageFlags.containsKey(languageKey)) {
                flagResId = languageFlags.get(languageKey);
            } else {
                Resources resources = argContext.getResources();
                String packageName = argContext.getPackageName();
                // The lookup result is cached even when it is 0, so a missing flag is looked up
                // only once per process.
                languageFlags.put(languageKey, resources.getIdentifier(
                        "language_flag_" + languageKey, "drawable", packageName));
                flagResId = languageFlags.get(languageKey);
            }
        }

        return flagResId;
    }

    /**
     * Obtiene la version de la aplicación
     */
    public static String getAppNameAndVersion(Context argContext, String argAppName) {
        String appNameAndVersion = "";

        try {
            PackageInfo pInfo;
            pInfo = argContext.getPackageManager().getPackageInfo(argContext.getPackageName(), 0);
            String version = pInfo.versionName;
            // The format resource receives the app name as the first argument and the versionName
            // as the second; a missing package gives "".
            appNameAndVersion = String.format(argContext.getResources().getString(R.string.about_version_number_text),
                    argAppName, version);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.i(TAG, "setAppNameAndVersion, NameNotFoundException " + nnfe.getMessage());
        }

        return appNameAndVersion;
    }

    /**
     * Obtiene el identificador para el UserAgent del WebService
     *
     * @return "AppName/AppVersion"
     */
    public static String getUAgentAppNameAndVersion(Context argContext, String argAppName) {
        String appNameAndVersion = "";

        try {
            PackageInfo pInfo;
            pInfo = argContext.getPackageManager().getPackageInfo(argContext.getPackageName(), 0);
            String version = pInfo.versionName;
            // For example name "MyApp" and versionName "2.1" give "MyApp/2.1"; a missing package
            // gives "".
            appNameAndVersion = String.format("%1$s/%2$s", argAppName, version);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.i(TAG, "setAppNameAndVersion, NameNotFoundException " + nnfe.getMessage());
        }

        return appNameAndVersion;
    }

    /**
     * Obtiene la version de la aplicación
     */
    public static String getAppVersion(Context argContext) {
        // Stays "unavailable" when the package info cannot be read.
        String version = "unavailable";

        try {
            PackageInfo pInfo;
            pInfo = argContext.getPackageManager().getPackageInfo(argContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.i(TAG, "setAppNameAndVersion, NameNotFoundException " + nnfe.getMessage());
        }

        return version;
    }

    /**
     * Obtiene el nombre del dispositivo
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The manufacturer is not repeated when the model already starts with it: manufacturer
        // "maker" with model "maker M1" gives "Maker M1", and with model "M1" gives "Maker M1"
        // too. The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as it is; null or empty gives "",
     * and a string that already starts upper case is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // The char is joined to a String, so this is string concatenation, not char
            // arithmetic.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Obtiene el appId actual en el QuoteIdUri: el texto entre el primer ".com/" y el primer "-"
     */
    public static String getAppIdFromQuoteIdUri(Uri argQuoteIdUri) {
        String appId = null;

        if (argQuoteIdUri != null) {
            String searchStr = ".com/";

            // Obtiene el inicio del appId actual
            int iniIndex = argQuoteIdUri.toString().indexOf(searchStr);
            if (iniIndex != -1) {
                iniIndex += searchStr.length();

                // Obtiene el final del appId actual
                int endIndex = argQuoteIdUri.toString().indexOf("-");
                if (endIndex != -1 && endIndex > iniIndex) {
                    appId = argQuoteIdUri.toString().substring(iniIndex, endIndex);
                }
            }
        }

        return appId;
    }

    /**
     * Obtiene el quoteId del QuoteIdUri
     * <br/>
     * Ejemplo:
     * <br/>
     * "content://.../quoteid/?appId=xxx&quoteId=yyy&source=zzz"
     *
     * @return "yyy"
     */
    public static String getQuoteIdFromQuoteIdUri(Uri argQuoteIdUri) {
        String quoteId = null;

        if (argQuoteIdUri != null) {
            String searchStr = "quoteId=";

            // Obtiene el inicio del quoteId
            int iniIndex = argQuoteIdUri.toString().indexOf(searchStr);
            if (iniIndex != -1) {
                iniIndex += searchStr.length();

                // Obtiene el final del quoteId
                int endIndex = argQuoteIdUri.toString().indexOf("&", iniIndex);
                if (endIndex != -1 && endIndex > iniIndex) {
                    quoteId = argQuoteIdUri.toString().substring(iniIndex, endIndex);
                }
            }
        }

        return quoteId;
    }

    /**
     * Obtiene el appId del schemaUri
     * <br/>
     * Ejemplo: appexpress://open/?c=g6PtQ9Hx--gR.6W3D&p=ca-G0ddb8Nb22---0b8T01e
     *
     * @return "g6PtQ9Hx--gR.6W3D"
     */
    public static String getAppIdFromSchemaUri(Uri argSchemaUri) {
        // getQueryParameter decodes the value and returns null when "c" is absent.
        return argSchemaUri == null ? null : argSchemaUri.getQueryParameter("c");
    }

    /**
     * Obtiene el postId del schemaUri
     * <br/>
     * Ejemplo: appexpress://open/?c=g6PtQ9Hx--gR.6W3D&p=ca-G0ddb8Nb22---0b8T01e
     *
     * @return "ca-G0ddb8Nb22---0b8T01e"
     */
    public static String getPostIdFromSchemaUri(Uri argSchemaUri) {
        // Returns null when "p" is absent or the URI itself is null.
        return argSchemaUri == null ? null : argSchemaUri.getQueryParameter("p");
    }

    /**
     * Obtiene el TimeStamp actual en formato TimeStamp para SQL
     * <br/>
     * Ejemplo:
     * <br/>
     * "yyyy-MM-dd HH:mm:ss"
     */
    public static Timestamp getCurrentTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        // Current time in milliseconds; callers that need seconds, like getDateInfoString, divide
        // by 1000.
        return new Timestamp(calendar.getTime().getTime());
    }

    /**
     * Obtiene una cadena de texto con el período de tiempo transcurrido desde un pasado indicado hasta el
     * momento presente.
     * <br/>
     * Genera información relativa a minutos, horas o días dependiendo de si no puede alcanzar el
     * minuto, hora o día.
     *
     * @param aTime    Tiempo en segundos
     * @return Por ejemplo: una hora
     */
    public static String getDateInfoString(String aTime, Context context) {
        String returnString;
        // aTime must be a decimal number of epoch seconds, or parseLong throws
        // NumberFormatException.
        long timePast = Long.parseLong(aTime);
        long timeNow = Utils.getCurrentTimeStamp().getTime() / 1000;
        // Long division already truncates, so for example a gap of 90000 s gives 1 day and the
        // text date_gap_1_day, while 2591999 s gives 29 days.
        long timePastInDays = (long) Math.floor((timeNow - timePast) / 86400);

        // Nos encontramos en un rango de días desde fecha publicación, muestra fecha normal
        if (timePastInDays > 0) {
            // After 30 full days the absolute date in the localized date_format pattern is shown
            // instead of a relative gap; aTime is converted back to milliseconds for Date.
            if (timePastInDays > 30) {
                // Si la fecha es mayor a 30 días la muestra en formato normal
                DateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_format));
                Date netDate = new Date((timePast) * 1000);
                returnString = sdf.format(netDate);
            } else {
                if (timePastInDays == 1) {
                    returnString = context.getString(R.string.date_gap_1_day);
                } else {
                    returnString = String.format(context.getString(R.string.date_gap_n_days), timePastInDays);
                }
            }
            // Estamos en un rango horario desde fecha publicación
        } else {
            // Reached only for gaps under one day; 7200 s gives 2 hours and the date_gap_n_hours
            // text with 2.
            long timePastInHours = (long) Math.floor((timeNow - timePast) / 3600);
            if (timePastInHours > 0) {
                if (timePastInHours == 1) {
                    returnString = context.getString(R.string.date_gap_1_hour);
                } else {
                    returnString = String.format(context.getString(R.string.date_gap_n_hours), timePastInHours);
                }
                // Estamos en un rango de minutos desde fecha de publicación
            } else {
                // A gap of 59 s or less gives 0 minutes; a time in the future gives 0 or a
                // negative count, and both fall to the less-than-a-minute text.
                long timePastInMinutes = (long) Math.floor((timeNow - timePast) / 60);
                if (timePastInMinutes > 0) {
                    if (timePastInMinutes == 1) {
                        returnString = context.getString(R.string.date_gap_1_minute);
                    } else {
                        returnString = String.format(context.getString(R.string.date_gap_n_minutes), timePastInMinutes);
                    }
                } else {
                    returnString = context.getString(R.string.date_gap_less_than_1_minute);
                }
            }

        }
        return returnString;
    }

    /**
     * Obtiene un bitmap desde una URL
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            // The download runs on the calling thread and blocks it until connect and decode
            // finish.
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream gives null when the data is not an image, so null comes back both for
            // that case and after an IOException, including a malformed URL.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Crashlytics.setString("getBitmapFromURL_strURL", strURL);
            Crashlytics.log("Fallo buscando imagen externa (Utils.getBitmapFromURL())");
            Crashlytics.logException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        return bitmap;
    }

    /**
     * Lanza un syncrhonize en la account
     */
    public static void checkForDataSync() {
        Bundle settingsBundle = new Bundle();
        // Marking the request manual makes the sync framework run it on demand, outside the normal
        // sync schedule.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        // The account name and type and the authority string decide which sync adapter runs; they
        // must match the account and sync adapter the app registers for a sync to happen.
        ContentResolver.requestSync(
                new Account("AppExpress", "com.syranix.appexpress.account"),
                QuotesLibContract.CONTENT_AUTHORITY,
                settingsBundle);
    }

    /**
     * Obtiene el label para analytics de un artículo
     *
     * @return codeArticle - CollectionTitle
     */
    public static String getAnalyticsLabel(Article anArticle) {
        // Needs the article to have a collection, or a NullPointerException follows; for example
        // collection id "7" with title "Love" gives "7 - Love".
        return anArticle.getCollection().getId() + " - "
                + anArticle.getCollection().getTitle();
    }

    /**
     * Obtiene el label para analytics de una colección
     *
     * @return codeArticle - CollectionTitle
     */
    public static String getAnalyticsLabel(Collection aCollection) {
        // Same "id - title" form as the article overload, so an article and its collection produce
        // the same label.
        return aCollection.getId() + " - "
                + aCollection.getTitle();
    }

}
