/*
 * Builds a modal confirmation dialog with a header, a message and OK and Cancel buttons, from
 * either a layout resource or a supplied view. The constructor chains end in two base
 * constructors. Each sets the content view, then runs initComponents, which finds the views and
 * applies the font and size. Then initGraphics wires the buttons and fills in the texts. A button
 * with no listener just dismisses the dialog; a listener receives the dialog and decides whether
 * to dismiss it. Touching outside never cancels it.
 */
package org.belriria.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;

 public  class ConfirmDialog extends Dialog
 {
	    protected String text;
	    protected String header;
	    protected OnOkDialogListener okClick;
		private OnOkDialogListener cancelClick;
		protected TextView lblConfirmHeader;
	    protected TextView lblConfirmText;
	    public Button btnConfirmCancel;
	    public Button btnConfirmOk;
	    public Object _Tag;

	    public ViewGroup llConfirm;
	    public Typeface font = null;
	    public float fontSize = 0;
	    
	    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener okClick) {
	    	this(context, text, header, okClick, null);
	    }

		public ConfirmDialog(Context context, String text, String header, OnOkDialogListener okClick,
				OnOkDialogListener cancelClick) {
			// Uses the default layout, and a font size of 0, so the size is computed in the base
			// constructor.
			this(context, text, header, okClick, cancelClick, R.layout.dialog_confirm,0,null);
	    }
		public ConfirmDialog(Context context, String text, String header, OnOkDialogListener okClick,
				OnOkDialogListener cancelClick, int fontSize,Typeface font) {
			this(context, text, header, okClick, cancelClick, R.layout.dialog_confirm,fontSize,font);
	    }
		
		/**
		 * This constructor never sets fontSize, so initComponents passes 0 to initFontSize,
		 * which keeps the layout's own sizes.
		 */
		public ConfirmDialog(Context context, String text, String header, OnOkDialogListener okClick,
				OnOkDialogListener cancelClick, View v, ViewGroup.LayoutParams params) {
	        super(context);
	        this.context=context;
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.text = text;
	        this.header = header;
	        this.okClick = okClick;
	        this.cancelClick = cancelClick;

			// The view becomes the content view before initComponents runs, so its child ids must
			// match the ones initComponents looks up.
			setContentView(v);
			v.setLayoutParams(params);

	        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        // initComponents must run before initGraphics, because initGraphics uses the buttons
	        // and labels that it assigns.
	        initComponents();
			initGraphics();
	        setCanceledOnTouchOutside(false);
		      ConfigurationUtils.setDimAmount(this);
	        
		}

		public ConfirmDialog(Context context, String text, String header, OnOkDialogListener okClick,
				OnOkDialogListener cancelClick, int layout) {
				this(context, text, header, okClick, cancelClick, layout,0,null);
		}
	    
	    public void setBg(Drawable background)
	    {
	    	// llConfirm is assigned in initComponents, which every base constructor calls, so this
	    	// works on any constructed dialog.
	    	llConfirm.setBackgroundDrawable(background);
	    }
	    
	    
	    public ConfirmDialog(Context context, String text, String header, OnOkDialogListener okClick,final OnOkDialogListener cancelClick,int layout,int fontSize,Typeface font) {

	    	super(context);
	        this.fontSize=fontSize;
	        // A size of 0 or less falls back to the text-size factor times START_SIZE. This casts
	        // context to Activity, so every constructor that passes 0 needs an Activity context.
	        if(fontSize<=0)
	        	this.fontSize=ConfigurationUtils.getTextSizeDifferent((Activity)context)*ConfigurationUtils.START_SIZE;
			this.font=font;
	    	this.context=context;
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.text = text;
	        this.header = header;
	        this.okClick = okClick;
	        this.cancelClick = cancelClick;

	        // The layout must be set here, before initComponents calls findViewById, or every
	        // lookup returns null.
	        setContentView(layout);
	        
	        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        
	        initComponents();
			initGraphics();
			setCanceledOnTouchOutside(false);
		      ConfigurationUtils.setDimAmount(this);
	    }
	    
	    protected void initGraphics(){    
	      btnConfirmCancel.setOnClickListener(new View.OnClickListener(){
	    	
	      	  @Override
	            public void onClick(View v) {
	      		  // With a cancel listener, only the listener acts and the dialog stays open
	      		  // unless it dismisses it; without one, the button just closes the dialog.
	      		  if(ConfirmDialog.this.cancelClick != null){ConfirmDialog.this.cancelClick.onOkClick(ConfirmDialog.this);}
	                  else dismiss();
	            }
	        });
	        btnConfirmOk.setOnClickListener(new View.OnClickListener(){
	      	  	  @Override
	      	  	  public void onClick(View v) {
	                  if(ConfirmDialog.this.okClick != null){ConfirmDialog.this.okClick.onOkClick(ConfirmDialog.this);}
	                  else dismiss();
	              }
	          });       	
	        lblConfirmHeader.setText(this.header);
	    	lblConfirmText.setText(this.text);
	    }	

    private Context context;
    protected 
    void initComponents(){
    	 lblConfirmHeader = findViewById(R.id.lblConfirmHeader);
         lblConfirmText = findViewById(R.id.lblConfirmText);
         btnConfirmCancel = findViewById(R.id.btnConfirmCancel);
         btnConfirmOk = findViewById(R.id.btnConfirmOk);
         llConfirm = findViewById(R.id.llConfirm);
  	    
      	// A null font falls back to the label font from ConfigurationUtils, so the dialog always
      	// gets a typeface.
      	Typeface f=font;
  	    if(f==null)
  	    	f=ConfigurationUtils.getLabelFont(getContext());
  	    
  	    ConfigurationUtils.initTypefaces(llConfirm, f);
  	    
  	    // For the view-based constructor fontSize is still 0 here.
  	    ConfigurationUtils.initFontSize(llConfirm,fontSize);
    	
    }

	/**
	 * Can be called at any time after construction, since the buttons are bound in the
	 * constructor.
	 */
	public void setCancelText(String text){
		btnConfirmCancel.setText(text);
	}
	
	public void setOkText(String text){
		btnConfirmOk.setText(text);
	}


	
}
