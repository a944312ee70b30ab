/*
 * Shows phone entries in a titleless dialog and reports the one the user taps. Each entry is a
 * String[] with the name at index 0 and the number at index 1. The constructor builds the layout
 * through init: the filter field is hidden and the list is sized from the screen. onCreate then
 * attaches the adapter, which reads _items directly. A tap stores the tapped entry in
 * _selectedItem and calls the listener's onOkClick with this dialog, so the listener reads the
 * choice from that field.
 */
package org.belriria.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;

public class PhonesDialog extends Dialog implements android.widget.AdapterView.OnItemClickListener {

    private final Typeface _font;
    private final OnOkDialogListener _onOkDialogListener;
    private final float _fontSize;

    public String[] _selectedItem;

    private ListAdapter _adapter;
    private ListView _listView;

    private boolean _dismising = false;
    private Activity _context;
    private Vector<String[]> _items;

    public PhonesDialog(Activity context, float fontSize, Typeface font, OnOkDialogListener listener,
                        Vector<String[]> items) {
        super(context);
        _onOkDialogListener = listener;
        _context = context;
        _font = font;
        _items = items;
        _fontSize = fontSize;
        init(context, fontSize, font);
    }

    private void init(Context context, float fontSize, Typeface font) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts_dialog);

        findViewById(R.id.etFilter).setVisibility(View.GONE);
        _listView = this.findViewById(R.id.lvContacts);
        // The list is 90% of the screen width and 50% of its height, truncated to int. For
        // example, a 1080×1920 screen gives 972×960 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (ConfigurationUtils.getScreenWidth(_context) * .9),
                (int) (ConfigurationUtils.getScreenHeight(_context) * .5));
        _listView.setLayoutParams(params);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        TextView head = findViewById(R.id.lblHead);
        head.setText(context.getString(R.string.which_one));
        // A null font falls back to the shared label font.
        if (font != null) {
            head.setTypeface(font);
        } else {
            head.setTypeface(ConfigurationUtils.getLabelFont(context));
        }

        setCanceledOnTouchOutside(false);
        // fontSize is applied as raw pixels, not sp.
        head.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        ConfigurationUtils.setDimAmount(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs when the dialog is first shown, after init has already found _listView in the
        // content view.
        _listView.setOnItemClickListener(this);
        _adapter = new ListAdapter();
        _listView.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        _dismising = true;
        super.dismiss();
    }


    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The tag is the String[] that getView put on the row, so the tapped entry is read from
        // the view rather than looked up by position.
        _selectedItem = (String[]) view.getTag();
        _onOkDialogListener.onOkClick(this);
    }

    private class ListAdapter extends ArrayAdapter {

        public ListAdapter() {
            super(_context, android.R.layout.simple_list_item_1);
        }

        @Override
        public int getCount() {
            // A null item list shows as an empty list rather than failing.
            if (_items == null)
                return 0;
            return _items.size();
        }

        /**
         * Rows are reused when convertView is given, otherwise inflated with no parent. Both
         * labels and the row carry the entry as a tag, and the name is drawn at 80% of the
         * number's size.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup v;
            if (convertView != null) {
                v = (ViewGroup) convertView;
            } else {
                v = (ViewGroup) _context.getLayoutInflater().inflate(R.layout.contacts_dialog_item_r, null);
            }
            // Each entry needs at least two elements; a shorter array throws on item[1].
            String[] item = _items.elementAt(position);

            TextView vi = v.findViewById(R.id.lblPhone);
            vi.setTag(item);
            vi.setTypeface(_font);
            vi.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fontSize);
            vi.setText(item[1]);

            vi = v.findViewById(R.id.lblName);
            vi.setTag(item);
            vi.setTypeface(_font);
            vi.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fontSize * .8f);
            vi.setText(item[0]);

            v.setTag(item);
            return v;
        }

    }
}
