/*
 * Supplies the Facebook sharing screen inherited from FacebookActivity with the AppExpressApp
 * singleton as its application object.
 */
package com.syranix.appexpress.sharing;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.sharing.FacebookActivity;

public class FacebookAppExpressActivity extends FacebookActivity {
	
	@Override
	protected QuotesApp getApplicationClass() {
		return AppExpressApp.getInstance();
	}
}
