/*
 * Trampoline activity for browsable URLs. It resolves the incoming URI to a registered redirect
 * intent, builds a back stack that always starts at MyCollectionsViewActivity, launches the whole
 * stack, and closes itself.
 */
package com.syranix.appexpress.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.TaskStackBuilder;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.BrowsableURLsHandler;

/**
 * Esta actividad genérica sirve como punto de entrada único de la App para accesos
 * vía URL que impliquen acciones del tipo 'navegación hacia atrás'.
 * 
 * A partir de la URL que sirva como referencia hacia la cual se desea navegar, se obtiene
 * el Intent correspondiente en la colección de URLs registradas y se genera el stack de
 * actividades que refleje el desplazamiento artificial relativo a dicha URL.
 */
public class BrowsableURLsLanding extends FragmentActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Uri incomingURL = getIntent().getData();
		// When no redirect intent comes back, only the landing collections screen is started.
		Intent intent = BrowsableURLsHandler.getInstance()
											.getRedirectIntentForURL(incomingURL);
		
		if(intent != null)
		{
			// Limpia las actividades por encima del target y lo abre sin animación
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// setFlags above replaces any flags the handler put on the intent, and this call then
			// adds no-animation on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		
		TaskStackBuilder sBuilder = TaskStackBuilder.create(this);
		// Landing, independientemente de si hay actividades precedentes o no
		sBuilder.addNextIntent(new Intent(AppExpressApp.getInstance().getApplicationContext(),
											  MyCollectionsViewActivity.class));
		
		if(intent != null)
		{
			// Las actividades previas que fueron borradas del stack, y el target
			sBuilder.addNextIntentWithParentStack(intent);
		}

		// All stacked intents start at once. finish() then keeps this trampoline out of the back
		// stack.
		sBuilder.startActivities();		
		finish();
	}
}
