// Stand-in for the billing SDK's pay-station screen (its payments module is not here): a plain
// activity that PaymentRedirectActivity hands recognised redirects to.
package com.privonor.android.payments.ui;

import android.app.Activity;

public class ActivityPayStation extends Activity {
}
