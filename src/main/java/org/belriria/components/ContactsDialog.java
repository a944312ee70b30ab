/*
 * Shows the device's contacts that have phone numbers in a filterable list, and hands the chosen
 * contact to a listener. init builds the views in the constructor, and onCreate loads the contacts
 * and attaches the adapter. Each filter edit, search action or enter key reloads the data and
 * refreshes the list. Contacts are grouped by display name into _keys, which keeps their order,
 * and _items, which maps a name to {name, comma-joined numbers}; the adapter reads both. A contact
 * with several numbers opens a PhonesDialog to pick one. Otherwise the dialog dismisses and calls
 * the listener, which reads _selectedItem.
 */
package org.belriria.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.StringUtils;

public class ContactsDialog extends Dialog  implements AdapterView.OnItemClickListener,TextWatcher,TextView.OnEditorActionListener{

	private Vector<String> _keys;
	private Hashtable<String, String[]> _items;
	public String[] _selectedItem;
	private ListView _listView;
	private ListAdapter _adapter;
	private final OnOkDialogListener _onOkDialogListener;
	private Activity _context;
	private EditText etFilter;
	private boolean _dismising=false;
	private TextView lblhead;
	private final Typeface _font;
	private final float _fontSize;

	public ContactsDialog(Activity context,float fontSize,Typeface font, OnOkDialogListener onOkDialogListener) {
		super(context);
		_onOkDialogListener=onOkDialogListener;
		_context=context;
		_font=font;
		_fontSize=fontSize;
		init(context,fontSize,font);
	}

	private void init(Context context,float fontSize,Typeface f) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_dialog);
		
		etFilter=findViewById(R.id.etFilter);
		etFilter.addTextChangedListener(this);
		etFilter.setOnEditorActionListener(this);
		etFilter.setTypeface(f);
		etFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		_listView=findViewById(R.id.lvContacts);
		// The list is sized to 90% of the screen in each direction; a 1080x1920 screen gives
		// 972x1728.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int)(ConfigurationUtils.getScreenWidth(_context) * 0.9),(int)(ConfigurationUtils.getScreenHeight(_context) * 0.9));
		_listView.setLayoutParams(params);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		lblhead=findViewById(R.id.lblHead);
		if(f!=null)
			lblhead.setTypeface(f);
		else
			lblhead.setTypeface(ConfigurationUtils.getLabelFont(context));
		lblhead.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		setCanceledOnTouchOutside(false);
	      ConfigurationUtils.setDimAmount(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getContactList();
		_listView.setOnItemClickListener(this);

		_adapter = new ListAdapter();
		_listView.setAdapter(_adapter);

		_adapter.notifyDataSetChanged();
	}

	private void getContactList(){
		// Lowercased with Locale.US and matched as a substring of the lowercased name, so "ann"
		// matches "Joanne".
		String filter=etFilter.getText().toString().toLowerCase(Locale.US);
		boolean isFilterd=(filter.length()>0)?true:false;

		ContentResolver cr = _context.getContentResolver();
		String columns[]=new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		// Only rows with a phone number are returned, sorted by name, so _keys comes out in
		// alphabetical order.
		String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > 0";
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, selection, null, sortOrder);
		String name;
		// Fresh collections on each call, so a reload replaces the old results instead of adding
		// to them.
		_keys=new Vector<String>();
		_items=new Hashtable<String, String[]>();
		String phone;
		String[] item;

		// A null cursor is treated as an empty result.
		int count = (cur != null) ? cur.getCount() : 0;

		if (count > 0) {
			while (cur.moveToNext()) {
				name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				if(isFilterd && !name.toLowerCase(Locale.US).contains(filter))
					continue;

				// Rows with the same display name merge into one entry, so a name appears once in
				// the list.
				item=_items.get(name);
				if(item==null){
					_keys.addElement(name);
					item=new String[] { name, "" };
				}

				phone=cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// item[1] starts as "", so the first number gives "555", and a second one makes
				// "555,777".
				if(item[1] != null && item[1].length()>0)
					item[1]=item[1]+","+phone;
				else
					item[1]=item[1]+phone;

				_items.put(name, item);
			}
		}
		if(cur!=null)
			cur.close();
	}

	@Override
	public void dismiss() {
		_dismising=true;
		super.dismiss();
	}

	private class ListAdapter extends ArrayAdapter{
		public ListAdapter() {
			// No backing list is given to ArrayAdapter; getCount and getView are overridden to
			// read _keys and _items.
			super(_context, android.R.layout.simple_list_item_1);
		}

		@Override
		public int getCount() {
			// _items is null until getContactList has run.
			if(_items==null)
				return 0;

			return _items.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			String[] item;
			TextView lbl;
			ViewGroup vg;

			if (view != null)
				vg = (ViewGroup) view;
			else
				vg = (ViewGroup) _context.getLayoutInflater().inflate(R.layout.contacts_dialog_item, null);

			// _keys and _items stay the same size, because a key is added only when its name is
			// first seen, so each position maps to an entry.
			item=_items.get(_keys.elementAt(position));
			lbl = vg.findViewById(R.id.lblPhone);
			lbl.setTag(item);
			lbl.setTypeface(_font);
			// The phone label is cleared and sized at 80% of the name text, so each row shows only
			// the name.
			lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fontSize * 0.8f);
			lbl.setText("");

			lbl = vg.findViewById(R.id.lblName);
			lbl.setTag(item);
			lbl.setTypeface(_font);
			lbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fontSize);
			lbl.setText(item[0]);

			// The row's tag is the item array that onItemClick reads back as the selection.
			vg.setTag(item);

			return vg;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_selectedItem=(String[])view.getTag();
		// A comma in the number field means the contact has more than one number.
		if(_selectedItem[1].contains(","))
		{
			// Each number becomes a {name, number} pair, so the PhonesDialog selection has the
			// same shape as _selectedItem.
			String[] v=StringUtils.Split(_selectedItem[1], ",");
			Vector<String[]> nums=new Vector<String[]>();
			for(int i=0;i<v.length;i++)
				nums.addElement(new String[]{_selectedItem[0],v[i]});

			new PhonesDialog(_context,_fontSize,_font,new OnOkDialogListener() {
				@Override
				public void onOkClick(Dialog dialog) {
					// Closes both dialogs and copies the PhonesDialog's choice into _selectedItem
					// before telling the outer listener.
					dialog.dismiss();
					dismiss();
					_selectedItem=((PhonesDialog)dialog)._selectedItem;
					_onOkDialogListener.onOkClick(ContactsDialog.this);
				}
			},nums).show();
		}
		else {
			dismiss();
			_onOkDialogListener.onOkClick(this);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Each edit queries the contacts provider again and rebuilds the list.
		getContactList();
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// refresh only on the search action or the enter key
		if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
			return false;
		getContactList();
		_adapter.notifyDataSetChanged();
		// Returning true consumes the action, so the editor does no further handling of it.
		return true;
	}
}
