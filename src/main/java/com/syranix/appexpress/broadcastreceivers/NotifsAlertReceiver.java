package com.syranix.appexpress.broadcastreceivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.notifications.NotifAppExpress;
import com.syranix.appexpress.model.notifications.Notifications;
import com.syranix.appexpress.utils.RegenerateNotifsTask;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.UserTask;

public class NotifsAlertReceiver extends BroadcastReceiver{
	
	// 1 es la de push (GcmListener)
	private static final int NOTIF_ID = 2;

	NotifAppExpress appNotif;

	AppExpressApp app = AppExpressApp.getInstance();
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = app.getPreferences();
		Notifications notifs = Notifications.getInstance(prefs);
		if (notifs.hasNotifsToShow()) {
			appNotif = notifs.getNotifToShow(prefs);
			notifs.deleteNotifShown(prefs);
		}
		//Proxima alarma: con notifs pendientes a n dias, sino se regeneran (y se setea la alarma)
		if (notifs.hasNotifsToShow()) {
			notifs.setAlarm(prefs, notifs.getActualFrequency().cantDias);
		} else {
			new RegenerateNotifsTask().execute();
		}
		if (appNotif != null) {
			if (appNotif.getThumbUrl() != null && !appNotif.getThumbUrl().equals("")) {
				new GetImageTask().execute(appNotif.getThumbUrl());
			} else {
				processNotif(null);
			}
		}
	}

	
	private class GetImageTask extends UserTask<String, Void, Bitmap>{

		@Override
		public Bitmap doInBackground(String... params) {
			String url = params[0];
			return ImageDisplayer.getInstance().getImageLoader().loadImageSync(url);
		}
		
        @Override
        public void onPostExecute(Bitmap bitmap) {
        	processNotif(bitmap);
        }
	}
	
    private void processNotif(Bitmap img) {
    	NotificationManager notifMgr = (NotificationManager) app.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    	notifMgr.notify(NOTIF_ID, createAndroidNotif(img));
    }	
	
    private Notification createAndroidNotif(Bitmap img) {
		Context mContext = app.getContext();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                .setSmallIcon(appNotif.getResIconId())
                .setContentTitle(appNotif.getTitle())
                .setContentText(getNotifText(appNotif.getText()))
                .setColor(mContext.getResources().getColor(R.color.appexpress_primary))
                .setAutoCancel(true); //La quita el hacer click
        
        
        Intent resultIntent = new Intent(mContext, appNotif.getToActivity()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 

        // La actividad destino necesita saber la app y el articulo a mostrar
        if (appNotif.toActivityNeedsExtras()) {
        	resultIntent.putExtra("appId", appNotif.getAppId());
        	resultIntent.putExtra("articlePositioning", "PLACE_FIRST");
        	resultIntent.putExtra("articleId", appNotif.getArticleId());
        }	

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(appNotif.getToActivity());

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
        		stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        
        if (img != null) {
        	mBuilder.setStyle(makeBigPictureStyle(img));        	
        } else {
        	mBuilder.setStyle(makeBigTextStyle());
        }
        
        return mBuilder.build();	
	}

    /**
     * @param aText Texto plano de la cita/quote
     * @return Devuelve el texto acortado a un largo optimo para notificacion,
     * o un texto por defecto si viene vacio
     */
    private String getNotifText(String aText){
    	String notifText;
		if (aText != null && !aText.equals("")) {
			if (aText.length() > 200) {
				notifText = aText.substring(0, 195).trim() + "\u2026";
			} else {
				notifText = aText;
			}
		} else {
			notifText = app.getContext().getResources().getString(R.string.notifs_article_no_quote_text);
		}
		
		return notifText;
    }
    
    /**
     * Construye el estilo para una Big notification (con texto)
     */
    private NotificationCompat.BigTextStyle makeBigTextStyle() {
         // Use NotificationCompat.BigTextStyle to set the Big Text
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(appNotif.getTitle());
        bigText.bigText(getNotifText(appNotif.getText()));
        bigText.setSummaryText("Syranix App");
        return bigText;
    }
    
    /**
     * Construye el estilo para una big notification (con image)
     * @param img
     * @return
     */
    private NotificationCompat.BigPictureStyle makeBigPictureStyle(Bitmap img) {
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
        s.setBigContentTitle(appNotif.getTitle());
        s.bigPicture(img);
        s.setSummaryText(appNotif.getText());
        return s;
    }

}
