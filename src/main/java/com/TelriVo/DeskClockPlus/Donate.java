/*
 * Donation screen that sets up the PayPal MEP library on a background thread and enables the
 * donate button once that succeeds. PPInit runs the setup and reports to the hRefresh handler,
 * which either enables the button or restarts PPInit, for up to three attempts per activity.
 * Pressing the button builds a payment from the typed amount and launches the library's checkout
 * with a ResultDelegate. A receiver registered in onCreate shows the outcome carried in the Result
 * extra of an ACTION_DESKCLOCK_DONATE broadcast.
 */
package com.TelriVo.DeskClockPlus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public class Donate extends Activity { 
    

          
        /**
         * Static, so once set it lasts for the process: later PPInit runs skip setup and only
         * check that the library is initialized.
         */
        private static Boolean _InitSuccess = false;
        private Button _Donate;
        public static final String ACTION_DESKCLOCK_DONATE = "com.TelriVo.DeskClockPlus.DONATE";		
        
        private BroadcastReceiver _DonateReceiver;
        private static final String appID = "YOUR_PAYPAL_APP_ID";
    	private static final int server = 1;
    	    	
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setRequestedOrientation(Options.GetStaticOrientation(this.getBaseContext()));
            setContentView(R.layout.donate);
            Options.DonateContext = this; 
            _Donate = (Button) findViewById(R.id.PayPal);
            // Stays disabled until hRefresh gets INITIALIZE_SUCCESS, so no payment is built before
            // the library is ready.
            _Donate.setEnabled(false);
                        
            libraryInitializationThread = new PPInit();
            libraryInitializationThread.start();  
          
            findViewById(R.id.PayPal).setOnClickListener(ListenerPayPal);
            
            /*Receiver for the donation result*/
            _DonateReceiver = new BroadcastReceiver() {

        		@Override
        	    public void onReceive(Context context, Intent intent) {
        	        String action = intent.getAction();

        	        if (action.equals(ACTION_DESKCLOCK_DONATE)) 
        	        {
        	        	TextView Wait = (TextView) findViewById(R.id.PleaseWait);
        	        	// Result codes: 1 success, 2 failure with errorID, correlationID and
        	        	// payKey extras, 3 canceled; any other value only makes the PleaseWait
        	        	// view visible with its text unchanged.
        	        	int result = intent.getExtras().getInt("Result");
        	        	
        	        	switch (result) {
    	        		case 1: // Success
    	        			Toast.makeText(context, "Thank you for your Donation!", Toast.LENGTH_LONG).show();
    	        			Wait.setText("Thank you for your Donation!");
    	        			break;

    	        			case 2: // Failure, show the error details
    	        				Wait.setText("Error ID: " + intent.getExtras().getString("errorID") + "\nCorrelation ID: " + intent.getExtras().getString("correlationID") + "\nPay Key: " + intent.getExtras().getString("payKey"));
    	        				Toast.makeText(context, "Error ID: " + intent.getExtras().getString("errorID") + "\nCorrelation ID: " + intent.getExtras().getString("correlationID") + "\nPay Key: " + intent.getExtras().getString("payKey"), Toast.LENGTH_LONG).show();
    	        			break;

    	        			case 3: // Canceled
    	        				Wait.setText("Your donation was canceled");
    	        				Toast.makeText(context, "Your donation was canceled", Toast.LENGTH_LONG).show();
    	        			break;
        	        	}
        	        	Wait.setVisibility(View.VISIBLE);
        	        }
        		}         		    	            		
    		};                                        
            IntentFilter DonateFilter = new IntentFilter(ACTION_DESKCLOCK_DONATE);		    		
            registerReceiver(_DonateReceiver, DonateFilter);
            
        }
        
        View.OnClickListener ListenerPayPal = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	TextView Amount = (TextView) findViewById(R.id.Amount); 
            	        	      
            	// The amount field's raw text is passed on; exampleSimplePayment says what it must
            	// hold.
            	PayPalPayment payment = exampleSimplePayment(Amount.getText().toString());
            	
            	Intent checkoutIntent = PayPal.getInstance().checkout(payment, v.getContext(), new ResultDelegate());
            	        	
            	startActivityForResult(checkoutIntent, -1);
            }
        };
        
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
          // Closes the donation screen when the launched activity reports RESULT_OK; any other
          // result leaves it open.
          if (resultCode == RESULT_OK) {
            this.finish();
          }
        }
        
	 	private PPInit libraryInitializationThread;
	 	protected static final int INITIALIZE_SUCCESS = 0;
		protected static final int INITIALIZE_FAILURE = 1;
		
		/**
		 * Creates and configures the library only when getInstance returns null, so calls after a
		 * successful setup do nothing.
		 */
		private void initLibrary() {
			 // Will return null if not initialized
			PayPal pp = PayPal.getInstance();

			if(pp == null) {
			
				pp = PayPal.initWithAppID(this, appID, server);
				
				// Set who pays any transaction fees
		    	pp.setFeesPayer(0);

		    	pp.setLanguage("en_US");

				// Shipping is not needed
		    	pp.setShippingEnabled(false);
		    	
		    	 // Optional - Sets whether the application will control dynamic amount updates.
		    	pp.setDynamicAmountCalculationEnabled(false);
			}	    	

		}

		/**
		 * Built with the no-argument Handler constructor while the activity is created on the main
		 * thread, so messages sent from PPInit are handled there and may touch views.
		 */
		Handler hRefresh = new Handler() {

	        // Counts failures for this activity instance: the first two restart PPInit, and the
	        // third shows a final message without restarting.
	        private int count = 0;

	        @Override
	        public void handleMessage(Message msg) {
	    		TextView Wait = (TextView) findViewById(R.id.PleaseWait);
    		
		            switch (msg.what) { 
		                case INITIALIZE_SUCCESS:
		                	_InitSuccess = true;
		                	_Donate.setEnabled(true);
		                	_Donate.setText("Donate via PayPal");
		                	Wait.setVisibility(View.INVISIBLE);
		                	break;
		                case INITIALIZE_FAILURE:
		                	count = count + 1;
		                	switch(count){
		                		case 1:
		                			Wait.setText("Unable to Initialize PayPal, trying again...");
		    	                	//If we fail, try again
		    	                	libraryInitializationThread = new PPInit();
		    	                	libraryInitializationThread.start();
		                			break;
		                		case 2:
		                			Wait.setText("Unable to Initialize PayPal, trying once more...");
		    	                	//If we fail again, try once more
		    	                	libraryInitializationThread = new PPInit();
		    	                	libraryInitializationThread.start();
		                			break;
		                		case 3:
		                			Wait.setText("Unable to Initialize PayPal at this time, please try again later.");
		                			break;
		                	}
		                	break;
	    			}
	        	
	        }

	    };
		/**
		 * On an exception or OutOfMemoryError from initLibrary, it requests a garbage collection
		 * and calls initLibrary once more before checking the result.
		 */
		public class PPInit extends Thread { 
	        public void run() {
		    	if(!_InitSuccess){
		    		try{
		    			initLibrary();
		    		}catch(Exception e){
		    			System.gc();
		    			initLibrary();
		    		}catch(OutOfMemoryError o){
		    			System.gc();
		    			initLibrary();
		    		}
		    		
		    	}
		    	// Success is judged by isLibraryInitialized, not by initLibrary returning; if
		    	// getInstance still returns null, the call throws and is reported as a failure.
		    	try{
		    		if(PayPal.getInstance().isLibraryInitialized()){
		    			hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
		    		}else{
		    			hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
		    		}
		    	}catch(Exception e){
		    		hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
		    	}
	    	}

	    }
		
		/**
		 * One amount fills the subtotal and the single invoice item's unit and total price, with
		 * quantity 1 and zero tax and shipping, so the invoice adds up to the subtotal.
		 */
		private PayPalPayment exampleSimplePayment(String Amount) {
	        PayPalPayment payment = new PayPalPayment();
	        payment.setCurrencyType("USD");
	        payment.setRecipient("donations@deskclock.example");
	        // Amount must be a plain decimal such as 5.00; blank or non-numeric text makes the
	        // BigDecimal constructor throw NumberFormatException.
	        payment.setSubtotal(new BigDecimal(Amount));
	        payment.setPaymentType(3);
	        

	        PayPalInvoiceData invoice = new PayPalInvoiceData();
	        invoice.setTax(new BigDecimal("0.00"));
	        invoice.setShipping(new BigDecimal("0.00"));

	        PayPalInvoiceItem item1 = new PayPalInvoiceItem();
	        item1.setName("Desk Clock Plus");
	        item1.setID("DeskClockPlus");
	        item1.setTotalPrice(new BigDecimal(Amount));
	        item1.setUnitPrice(new BigDecimal(Amount));
	        item1.setQuantity(1);	        

	        invoice.getInvoiceItems().add(item1);	        

	        payment.setInvoiceData(invoice);
	        
	        payment.setMerchantName("Example Merchant");
	        payment.setCustomID("Thank you!");
	        payment.setMemo("If you have any issues or feature requests, email me at donations@deskclock.example");
	       
	        return payment;
	    }
	  
}
