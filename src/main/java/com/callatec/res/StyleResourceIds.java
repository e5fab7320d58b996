/*
 * Exposes one style resource id as a plain static constant.
 */
package com.callatec.res;

import com.callatec.R;

public final class StyleResourceIds {

	public static final int OpentachAlertDialogStyle = R.style.OpentachAlertDialogStyle;

}
