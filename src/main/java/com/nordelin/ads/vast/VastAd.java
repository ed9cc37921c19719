/*
 * VastAd holds the parsed data of one VAST ad and sends its tracking requests. The data includes
 * ids, raw duration and skip-offset strings, media file URLs, and click, impression, error and
 * per-event tracking URL lists. Each tracking method sends one asynchronous HttpGetTask per stored
 * URL through AsyncTasks.safeExecuteOnExecutor, without waiting or checking results. Playback
 * progress is kept in mVastEventState: reset() sets it to NONE, impressions() sets IMPRESSION, and
 * start, the quartile methods and complete set their own states. Callers can check progress with
 * compareStateNext before firing a milestone.
 */
package com.nordelin.ads.vast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AndroidRuntimeException;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetTask;
import com.nordelin.common.Log;
import com.nordelin.common.util.Strings;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class VastAd implements Serializable
{

    static public final String EXT_INTERACTION_AD_TITLE_TYPE          = "adtitle";
    static public final String EXT_INTERACTION_AUTO_REDIRECT_TYPE     = "autoredirect";
    static public final String EXT_INTERACTION_FULLSCREEN_TYPE        = "fullscreen";
    static public final String EXT_INTERACTION_LINK_TEXT_TYPE         = "linktext";
    static public final String EXT_INTERACTION_LOOP_TYPE              = "loop";
    static public final String EXT_RESOURCE_DIGEST_MEDIAFILE_TYPE         = "digest";
    static public final String EXT_RESOURCE_END_CREDIT_IMAGE_TYPE     = "end_credit_image";
    
    private String          vastVersion;
    private String          adId;
    private String          adSystem;
    private String          adTitle;
    private String          description;
    private String          advertiser;
    private String          creativeId;

    /**
     * Raw strings from the ad; getDuration and getSkipOffset parse them each time they are called,
     * so a bad value only surfaces when one of those is used.
     */
    private String          durationString;
    private String          skipOffsetString;

    private String          clickThrough;
    
    /**
     * The lists start empty, so the tracking loops do nothing when no URL was added. A setter that
     * stores null would make the matching for-each loop throw NullPointerException.
     */
    private ArrayList<URL>  impressions = new ArrayList<URL>();
    private ArrayList<URL>  clickTrackings = new ArrayList<URL>();
    private ArrayList<URL>  errors = new ArrayList<URL>();
    private ArrayList<MediaFile> mediaFiles = new ArrayList<MediaFile>();

    /**
     * A disk copy, when set, takes precedence over the network URL in getBestMediaFileUrl.
     */
    private String          bestMediaFileNetworkUrl;
    private String          bestMediaFileDiskUrl;

    /**
     * Keys are the toString() of a VastTrackingEvent, matched exactly and case-sensitively by
     * trackEvent. Whatever fills this map must use the same strings.
     */
    private HashMap<String, ArrayList<URL>> trackingEvents = new HashMap<String, ArrayList<URL>>();
    private HashMap<String, ArrayList<URL>> trackingEventExtensions = new HashMap<String, ArrayList<URL>>();
    
    private boolean		loopEnabled;
    private boolean		fullscreenEnabled;
    private boolean		autoRedirectEnabled;
    private boolean		adTitleEnabled;
    
    private String      linkText;
    
    /**
     * Playback time and progress fields; reset() zeroes them while leaving the parsed ad data in
     * place.
     */
    private float       currentTime;
    private String      invId;
    private String      digestMediaFileNetworkUrl;
    private String      digestMediaFileDiskUrl;
    private String      endCreditImageUrl;
    
    private VastEventState mVastEventState;
    private boolean             mWasThroughSkipOffset;

    public VastAd()
    {
        // reset() must run here so mVastEventState is never null when compareStateNext calls
        // compareTo on it.
        reset();
    }

    public String getVastVersion()
    {
        return vastVersion;
    }

    public void setVastVersion( String vastVersion )
    {
        this.vastVersion = vastVersion;
    }

    public String getAdId()
    {
        return adId;
    }

    public void setAdId( String adId )
    {
        this.adId = adId;
    }

    public String getAdSystem()
    {
        return adSystem;
    }

    public void setAdSystem( String adSystem )
    {
        this.adSystem = adSystem;
    }

    public String getAdTitle()
    {
        return adTitle;
    }

    public void setAdTitle( String adTitle )
    {
        this.adTitle = adTitle;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public String getAdvertiser()
    {
        return advertiser;
    }

    public void setAdvertiser( String advertiser )
    {
        this.advertiser = advertiser;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public void setCreativeId( String creativeId )
    {
        this.creativeId = creativeId;
    }

    public String getDurationString()
    {
        return durationString;
    }

    public void setDurationString( String durationString )
    {
        this.durationString = durationString;
    }

    public String getSkipOffsetString()
    {
    	return skipOffsetString;
    }
    
    public void setSkipOffsetString( String skipOffsetString )
    {
    	this.skipOffsetString = skipOffsetString;
    }
    
    public ArrayList<URL> getImpressions()
    {
        return impressions;
    }

    public void setImpressions( ArrayList<URL> impressions )
    {
        this.impressions = impressions;
    }

    public HashMap<String, ArrayList<URL>> getTrackingEvents()
    {
        return trackingEvents;
    }

    public void setTrackingEvents( HashMap<String, ArrayList<URL>> trackingEvents )
    {
        this.trackingEvents = trackingEvents;
    }

    public String getClickThrough()
    {
        return clickThrough;
    }

    public void setClickThrough( String clickThrough )
    {
        this.clickThrough = clickThrough;
    }

    public ArrayList<URL> getClickTrackings()
    {
        return clickTrackings;
    }

    public void setClickTrackings( ArrayList<URL> clickTrackings )
    {
        this.clickTrackings = clickTrackings;
    }

    public ArrayList<URL> getErrors()
    {
        return errors;
    }

    public void setErrors( ArrayList<URL> errors )
    {
        this.errors = errors;
    }

    public ArrayList<MediaFile> getMediaFiles()
    {
        return mediaFiles;
    }

    public void setMediaFiles( ArrayList<MediaFile> mediaFiles )
    {
        this.mediaFiles = mediaFiles;
    }

    public String getBestMediaFileDiskUrl()
    {
    	return bestMediaFileDiskUrl;
    }
    
    public void setBestMediaFileDiskUrl( String url )
    {
    	this.bestMediaFileDiskUrl = url;
    }
    
    public String getBestMediaFileNetworkUrl()
    {
    	return bestMediaFileNetworkUrl;
    }
    
    public void setBestMediaFileNetworkUrl( String url )
    {
    	this.bestMediaFileNetworkUrl = url;
    }
    
    public String getBestMediaFileUrl()
    {
    	if( bestMediaFileDiskUrl != null )
    		return bestMediaFileDiskUrl;
    	else
    		return bestMediaFileNetworkUrl;
    }

    public HashMap<String, ArrayList<URL>> getTrackingEventExtensions()
    {
        return trackingEventExtensions;
    }

    public void setTrackingEventExtensions( HashMap<String, ArrayList<URL>> extensions )
    {
        this.trackingEventExtensions = extensions;
    }
    
    public void setEndCreditImageUrl( String url )
    {
    	this.endCreditImageUrl = url;
    }
    
    public String getDigestMediaFileDiskUrl()
    {
    	return digestMediaFileDiskUrl;
    }
    
    public void setDigestMediaFileDiskUrl( String url )
    {
    	this.digestMediaFileDiskUrl = url;
    }
    
    public String getDigestMediaFileNetworkUrl()
    {
    	return digestMediaFileNetworkUrl;
    }
    
    public void setDigestMediaFileNetworkUrl( String url )
    {
    	this.digestMediaFileNetworkUrl = url;
    }
    
    public String getDigestMediaFileUrl()
    {
    	// Same preference as getBestMediaFileUrl, applied to the digest media file.
    	if( digestMediaFileDiskUrl != null )
    		return digestMediaFileDiskUrl;
    	else
    		return digestMediaFileNetworkUrl;
    	
    }
    
    public boolean isLoopEnabled()
    {
        return loopEnabled;
    }

    public void setLoopEnabled( boolean loopEnabled )
    {
        this.loopEnabled = loopEnabled;
    }

    public boolean isFullscreenEnabled()
    {
        return fullscreenEnabled;
    }
    
    public void setFullscreenEnabled( boolean fullscreenEnabled )
    {
        this.fullscreenEnabled = fullscreenEnabled;
    }
    
    public boolean isAutoRedirectEnabled()
    {
        return autoRedirectEnabled;
    }
    
    public void setAutoRedirectEnabled( boolean autoRedirectEnabled )
    {
        this.autoRedirectEnabled = autoRedirectEnabled;
    }
    
    public boolean isAdTitleEnabled()
    {
        return adTitleEnabled;
    }
    
    public void setAdTitleEnabled( boolean adTitleEnabled )
    {
        this.adTitleEnabled = adTitleEnabled;
    }
    
    public String getLinkText()
    {
        return linkText;
    }
    
    public void setLinkText( String linkText )
    {
        this.linkText = linkText;
    }
    
    public float getCurrentTime()
    {
        return currentTime;
    }
    
    public void setCurrentTime( float time )
    {
    	this.currentTime = time;
    }
    
    
    public String getInvId()
    {
    	return invId;
    }
    
    public void setInvId( String invId )
    {
    	this.invId = invId;
    }
    
    
    public VastEventState getVastEventState() {
        return mVastEventState;
    }

    public void setVastEventState(VastEventState vastEventState) {
        mVastEventState = vastEventState;
    }

    public boolean wasThroughSkipOffset() {
        return mWasThroughSkipOffset;
    }

    public void setWasThroughSkipOffset(boolean wasThroughSkipOffset) {
        mWasThroughSkipOffset = wasThroughSkipOffset;
    }

	// Computed accessors
	public int getDuration()
	{
		// Any exception from parsing is rethrown as an unchecked AndroidRuntimeException that
		// carries the raw string, so callers get no default value.
		try {
			return Strings.parseAbsoluteOffset(durationString);
		}
		catch ( Exception e )
		{
			throw new AndroidRuntimeException( "Invalid VAST duration format:" + durationString );
		}
	}
	
	public int getSkipOffset()
	{
		int skipOffset;
		// The same try covers the format check, the percentage maths, getDuration and the explicit
		// throw below, so any of these failures ends in the catch.
		try {
			if( Strings.isAbsoluteTracker(skipOffsetString) )
				skipOffset = Strings.parseAbsoluteOffset(skipOffsetString);
			else if( Strings.isPercentageTracker(skipOffsetString) )
			{
				// A percentage is taken of the parsed duration: "25%" gives 0.25, and with a
				// duration of 30 that is Math.round(7.5) = 8, in the units parseAbsoluteOffset
				// returns.
				float percents = Float.parseFloat( skipOffsetString.replace("%", "") ) / 100;
				skipOffset = Math.round( getDuration() * percents );
			}	
			else
				throw new AndroidRuntimeException( String.format( "Invalid VAST skipoffset format: %s", skipOffsetString) );
		} 
		catch ( Exception e ) {
			// A bad skip offset, or a bad duration reached through the percentage branch, is
			// logged as SERVER_ERROR and becomes 0 instead of propagating.
			Log.e( ErrorCode.SERVER_ERROR, e );
			skipOffset = 0;
		}
		
		return skipOffset;

	}
	
    public String getEndCreditImageUrl() {
        return endCreditImageUrl;
    }

    public void reset() {
        // Only playback state is cleared; ids, URLs, media files and flags remain, so the same ad
        // can be played again from the start.
        mVastEventState = VastEventState.NONE;
        currentTime = 0;
        mWasThroughSkipOffset = false;
    }

    public boolean compareStateNext( VastEventState state ) {
        // True when the current state orders before the given one under VastEventState's
        // compareTo, which lets a caller check that a milestone has not yet been reached.
        return mVastEventState.compareTo( state ) < 0;
    }

	public void impressions()
    {
        // One request per URL, so a URL listed twice is requested twice.
        for( URL impressionUrl : impressions )
        {
            AsyncTasks.safeExecuteOnExecutor( new HttpGetTask(null), impressionUrl );
            Log.d( "Tracking impressions: " + impressionUrl );
        }
        // The creativeView event is sent after the impression requests are queued and before the
        // state changes to IMPRESSION.
        creativeView();
        mVastEventState = VastEventState.IMPRESSION;
    }
    
    public void click()
    {
        // Only sends the click tracking requests; it neither changes the event state nor opens
        // anything.
        for( URL url : clickTrackings )
        {
            AsyncTasks.safeExecuteOnExecutor( new HttpGetTask(null), url );
            Log.d( "Tracking click: " + url );
        }
    }
    
    public void clickThrough( Context context )
    {
        // Click trackers are sent before the redirect, so they go out even if starting the
        // activity then throws.
        click();
    
        // With no clickThrough URL only the tracking happens.
        if( clickThrough != null )
        {
            Uri uri = Uri.parse( clickThrough.toString() );
            // The intent has no FLAG_ACTIVITY_NEW_TASK, so the context must be one Android allows
            // to start activities that way, such as an Activity. If nothing can handle the URI,
            // startActivity throws ActivityNotFoundException to the caller.
            Intent intent = new Intent( Intent.ACTION_VIEW, uri );
            context.startActivity( intent );
            Log.d( "Click redirect to: " + clickThrough );
        }
    }
    
    public void trackEvent( VastTrackingEvent event )
    {
        // An event with no entry in the map sends nothing; an entry with an empty list does the
        // same.
        if( trackingEvents.containsKey( event.toString() ) )
        {
             ArrayList<URL> urls = trackingEvents.get( event.toString() );
            for ( URL url : urls ) {
                AsyncTasks.safeExecuteOnExecutor( new HttpGetTask(null), url );
                Log.d( "Tracking " + event.toString() + " : " + url );
            }
        }
    }      
       
    private void creativeView()
    {
        trackEvent( VastTrackingEvent.CREATIVE_VIEW );
    }
    
    public void start()
    {
        // The state is set after the requests are queued. Nothing here stops a repeat call from
        // sending the event again, so callers that need it once check compareStateNext first.
        trackEvent( VastTrackingEvent.START );
        mVastEventState = VastEventState.START;
    }
    
    public void firstQuartile()
    {
        trackEvent( VastTrackingEvent.FIRST_QUARTILE );
        mVastEventState = VastEventState.FIRST_QUARTILE;
    }
    
    public void midpoint()
    {
        trackEvent( VastTrackingEvent.MIDPOINT );
        mVastEventState = VastEventState.MIDPOINT;
    }
    
    public void thirdQuartile()
    {
        trackEvent( VastTrackingEvent.THIRD_QUARTILE );
        mVastEventState = VastEventState.THIRD_QUARTILE;
    }
    
    public void complete()
    {
        trackEvent( VastTrackingEvent.COMPLETE );
        mVastEventState = VastEventState.COMPLETE;
    }
    
    public void mute()
    {
        // Mute, unmute, pause, rewind, resume and the screen-change events below only send their
        // tracking URLs and leave mVastEventState unchanged.
        trackEvent( VastTrackingEvent.MUTE );
    }    
    
    public void unmute()
    {
        trackEvent( VastTrackingEvent.UNMUTE );
    }        
   
    public void pause()
    {
        trackEvent( VastTrackingEvent.PAUSE );
    } 

    public void rewind()
    {
        trackEvent( VastTrackingEvent.REWIND );
    }     

    public void resume()
    {
        trackEvent( VastTrackingEvent.RESUME );
    } 

    public void fullscreen()
    {
        trackEvent( VastTrackingEvent.FULLSCREEN );
    }    
    
    public void exitFullscreen()
    {
        trackEvent( VastTrackingEvent.EXIT_FULLSCREEN );
    } 
    
    public void expand()
    {
        trackEvent( VastTrackingEvent.EXPAND );
    }    

    public void collapse()
    {
        trackEvent( VastTrackingEvent.COLLAPSE );
    }     
    
    public void acceptInvitationLinear()
    {
        trackEvent( VastTrackingEvent.ACCEPT_INVITATION_LINEAR );
    }         
    
    public void closeLinear()
    {
        trackEvent( VastTrackingEvent.CLOSE_LINEAR );
    }         
    
    public void skip()
    {
        // Sends only the skip tracking URLs; mWasThroughSkipOffset and the event state are set
        // elsewhere through their setters.
        trackEvent( VastTrackingEvent.SKIP );
    }         
   
    public void progress()
    {
        // Each call sends every stored progress URL again, without checking the current time
        // against any offset.
        trackEvent( VastTrackingEvent.PROGRESS );
    }     
    
    public void inView()
    {
        // These extension events are looked up in trackingEvents by their toString(), in the same
        // way as the standard events.
        trackEvent( VastTrackingEvent.EXT_INVIEW );
    }             

    public void outView()
    {
        trackEvent( VastTrackingEvent.EXT_OUTVIEW );
    }           
    
}
