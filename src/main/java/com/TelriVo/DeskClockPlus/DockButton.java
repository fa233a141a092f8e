/*
 * Models one dock slot that is a stock action, an application Intent or empty, as recorded in
 * _Type. The constructors and the Set methods switch the slot between these kinds; each reloads
 * the icon and clears the fields the new kind doesn't use. PushButton launches according to the
 * kind, Save writes the slot to Options under _ButtonNo, and ReLoadIcon fetches the icon again for
 * the current kind. Every constructor builds DockButtonListener, which calls PushButton with the
 * Context of the clicked view.
 */
package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

public class DockButton
{
	private Bitmap _Icon;

	private Intent _Intent;

	private Class<?> _Class;

	/**
	 * Stock action number, which stays -1 unless _Type is DOCKBUTTON_ACTION; Options maps it to
	 * the activity class in _Class and to a theme icon.
	 */
	private int _Stock_Action;

	private int _Type;

	/**
	 * Slot number used as the key when saving. The context-only constructor leaves it at -1 until
	 * SetButtonNo is called.
	 */
	private int _ButtonNo;

	public static final int DOCKBUTTON_ACTION = 0;

	public static final int DOCKBUTTON_APPLICATION = 1;

	public static final int DOCKBUTTON_NONE = 2;

	public DockButton(Context c)
	{
		_Intent = null;
		_Stock_Action = -1;
		_Class = null;
		_Type = DOCKBUTTON_NONE;
		_ButtonNo = -1;
		_Icon = Options.GetBMPFromResource(c, R.drawable.add_button_normal);
		InitPress(c);
	}
	
	public DockButton(Context c, int ButtonNo) 
	{
		_Intent = null;
		_Stock_Action = -1;
		_Class = null;
		_Type = DOCKBUTTON_NONE;
		_ButtonNo = ButtonNo;
		_Icon = Options.GetBMPFromResource(c, R.drawable.add_button_normal);
		InitPress(c);
	}

	public DockButton(Context c, int ButtonNo, int Action)
	{
		_Intent = null;
		_Stock_Action = Action;
		_Class = Options.GetClass(_Stock_Action);
		_Type = DOCKBUTTON_ACTION;
		_ButtonNo = ButtonNo;
		_Icon = Options.GetThemeImage(c, Options.GetTheme(c), _Stock_Action);
		InitPress(c);
	}

	public DockButton(Context c, int ButtonNo, Intent intent)
	{
		_Intent = intent;
		// The flag lets PushButton start the Intent from a Context that is not an Activity. It is
		// added to the caller's own Intent object, which is stored as it is.
		_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_Stock_Action = -1;
		_Class = null;
		_Type = DOCKBUTTON_APPLICATION;
		_ButtonNo = ButtonNo;
		_Icon = Options.GetIntentImage(c, _Intent);
		InitPress(c);
	}

	public Bitmap GetIcon()
	{
		return _Icon;
	}

	public void SetIcon(Bitmap icon)
	{
		_Icon = icon;
	}

	public int GetButtonType()
	{
		return _Type;
	}

	public int GetButtonNo()
	{
		return _ButtonNo;
	}

	public void SetButtonNo(int ButtonNo)
	{
		_ButtonNo = ButtonNo;
	}

	/**
	 * Keeps _ButtonNo, so the slot can be cleared and then saved as empty.
	 */
	public void SetNone(Context c)
	{
		_Intent = null;
		_Stock_Action = -1;
		_Class = null;
		_Type = DOCKBUTTON_NONE;
		_Icon = Options.GetBMPFromResource(c, R.drawable.add_button_normal);
	}

	public void SetApplication(Context c, Intent intent)
	{
		_Intent = intent;
		_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_Stock_Action = -1;
		_Class = null;
		_Type = DOCKBUTTON_APPLICATION;
		_Icon = Options.GetIntentImage(c, _Intent);
	}

	public void SetAction(Context c, int Action)
	{
		_Intent = null;
		_Stock_Action = Action;
		_Class = Options.GetClass(_Stock_Action);
		_Type = DOCKBUTTON_ACTION;
		_Icon = Options.GetThemeImage(c, Options.GetTheme(c), Action);
	}

	private void InitPress(Context c)
	{
        DockButtonListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PushButton(v.getContext());
			}
		};
	}

	public void ReLoadIcon(Context c)
	{
		switch (_Type)
		{
		case DOCKBUTTON_ACTION:

			_Icon = Options.GetThemeImage(c, Options.GetTheme(c), _Stock_Action);

			break;

		case DOCKBUTTON_APPLICATION:

			_Icon = Options.GetIntentImage(c, _Intent);

			break;

		case DOCKBUTTON_NONE:

			_Icon = Options.GetBMPFromResource(c, R.drawable.add_button_normal);

			break;
		}
	}

	public void Save(Context c)
	{
		switch (_Type)
		{
		case DOCKBUTTON_ACTION:

			Options.SetDockButton(c, _ButtonNo, _Stock_Action);

			break;

		case DOCKBUTTON_APPLICATION:

			Options.SetDockButton(c, _ButtonNo, _Intent);

			break;

		case DOCKBUTTON_NONE:

			Options.SetDockButton(c, _ButtonNo);
			break;
		}
	}

	/**
	 * Dispatches by _Type. A stock action starts its class in a new task, an application starts
	 * the stored Intent, and an empty slot shows a "not set" toast.
	 */
	public void PushButton(Context c)
	{
		switch (_Type)
		{
		case DOCKBUTTON_ACTION:

			Intent mainIntent = new Intent(c, _Class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(mainIntent);

			break;

		case DOCKBUTTON_APPLICATION:

			c.startActivity(_Intent);

			break;

		case DOCKBUTTON_NONE:

            Toast.makeText(c, c.getResources().getString(R.string.sDockBotton_Not_Set), Toast.LENGTH_LONG).show();

			break;
		}
	}

	public View.OnClickListener DockButtonListener;

    public View.OnLongClickListener DockButtonLongListener;

}
