package com.minelor.engine.utils.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An AlertDialog carrying an int tag. The setters return the dialog so calls chain; the positive
 * button's listener receives this dialog, so the tag can be read back from it.
 */
public class CustomAlertDialog extends AlertDialog
{
	private int alertTag;

	public CustomAlertDialog(Context context)
	{
		super(context);
	}

	public CustomAlertDialog setAlertTag(int tag)
	{
		alertTag = tag;
		return this;
	}

	public int getAlertTag()
	{
		return alertTag;
	}

	public CustomAlertDialog setMessageTxt(String message)
	{
		setMessage(message);
		return this;
	}

	public CustomAlertDialog setPositiveBtn(String text, DialogInterface.OnClickListener listener)
	{
		setButton(BUTTON_POSITIVE, text, listener);
		return this;
	}
}
