/*
 * Shows a full-screen web page whose address arrives as the "url" intent extra, with JavaScript
 * on, console messages written to the log and links followed inside the same view. onCreate builds
 * a relative layout holding the WebView and a 100 by 100 pixel close button that finishes the
 * activity, and onDestroy detaches and destroys the WebView. Without a url the activity finishes
 * at once.
 */
package com.sysafen.sdk.webview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

public class WebViewActivity extends Activity
{
	private static final String TAG = "FGLSDK::WebViewActivity";
		
	private WebView m_webView;
	private ImageView m_closeButtonView;

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Log.d( TAG, "onCreate" );

		// Get URL from intent bundle
		String url = null;
		try 
		{
			// If the intent has no extras bundle, the exception is swallowed, url stays null, and
			// the else branch finishes the activity.
			url = getIntent().getExtras().getString( "url" );
		}
		catch ( final Throwable t ) {}
		
		// The title feature must be requested before any content is added, which is why
		// addContentView comes last.
		if ( url != null )
		{
			// Remove title bar
		    getWindow().requestFeature( Window.FEATURE_NO_TITLE );

		    // Create WebView
		    m_webView = new WebView( this );
		    
			// Enable Javascript in WebView.
		    m_webView.getSettings().setJavaScriptEnabled( true );
		    
		    // Enable logging of Javascript messages.
			m_webView.setWebChromeClient( new WebChromeClient()
			{
				@Override
				public boolean onConsoleMessage( final ConsoleMessage consoleMessage ) 
				{
					Log.d( TAG, "javascript: " + consoleMessage.message() );
					// Returning false leaves the WebView's own handling of the message in place as
					// well.
					return false;
				}
			});
			
			// Allow the page to load.
			m_webView.setWebViewClient( new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading( final WebView view, final String url )
				{
					// Loading the link in this view and returning true keeps navigation inside the
					// activity instead of handing it to another app.
					view.loadUrl( url );
					return true;
				} 
			});
			
			m_webView.loadUrl( url );
			
			// Create close button
			m_closeButtonView = new ImageView( this );
			// The drawable is looked up by name in the host package, and getIdentifier yields 0
			// when no such resource exists.
			int drawableResourceId = this.getResources().getIdentifier( "fgl_webview_close", "drawable", this.getPackageName() );
			m_closeButtonView.setImageResource( drawableResourceId );
			m_closeButtonView.setScaleType( ScaleType.FIT_XY );
			m_closeButtonView.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( final View view )
				{
					Log.d( TAG, "close button tapped" );
					finish();
				}
			} );
			
			// Create new relative layout for the WebView and close button
		    final RelativeLayout outerLayout = new RelativeLayout( this );
		    final RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		    outerLayout.setLayoutParams( outerParams );

			// Add WebView to layout
		    final RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		    outerLayout.addView( m_webView, webViewParams );
		    
		    // Add close button to layout
		    final RelativeLayout.LayoutParams closeButtonViewParams = new RelativeLayout.LayoutParams( 100, 100 );
            // Together with ALIGN_PARENT_RIGHT this pins the button to the top right corner.
            // Because it is added after the full-size WebView, it is drawn over the page.
            closeButtonViewParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
            closeButtonViewParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            outerLayout.addView( m_closeButtonView, closeButtonViewParams );
            
		    // Show the activity
            addContentView( outerLayout, outerParams );
		}
		else
		{
			Log.e( TAG, "url not provided in bundle" );
			finish();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.d( TAG, "onDestroy" );

		// m_webView is still null when onCreate finished for a missing url, so this check avoids a
		// NullPointerException.
		if ( m_webView != null )
		{
			( (ViewGroup) m_webView.getParent() ).removeView( m_webView );
			m_webView.destroy();
		}
		m_webView = null;
	}
}
