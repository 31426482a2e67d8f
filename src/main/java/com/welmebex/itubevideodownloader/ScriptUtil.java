package com.welmebex.itubevideodownloader;

/**
 * Page scripts that BrowserActivity injects into the mobile Facebook and Instagram sites: each hooks
 * the page's videos once and hands the URL of the one being played to window.browser.getData.
 */
public class ScriptUtil {
    private static final String HOOK_PLAYED_VIDEOS =
            "var videos=document.getElementsByTagName('video');"
            + "for(var i=0;i<videos.length;i++){var v=videos[i];"
            + "if(v.getAttribute('data-hooked'))continue;v.setAttribute('data-hooked','1');"
            + "v.addEventListener('play',function(){window.browser.getData(this.currentSrc||this.src);});}";

    /** Facebook's mobile site also keeps a video's source in the data-store of its inline player. */
    public static final String FACEBOOK_SCRIPT = "javascript:(function(){" + HOOK_PLAYED_VIDEOS
            + "var players=document.querySelectorAll('[data-sigil=inlineVideo]');"
            + "for(var j=0;j<players.length;j++){var p=players[j];"
            + "if(p.getAttribute('data-hooked'))continue;p.setAttribute('data-hooked','1');"
            + "p.addEventListener('click',function(){try{window.browser.getData(JSON.parse(this.getAttribute('data-store')).src);}catch(e){}});}"
            + "})()";

    public static final String INSTAGRAM_SCRIPT = "javascript:(function(){" + HOOK_PLAYED_VIDEOS + "})()";
}
