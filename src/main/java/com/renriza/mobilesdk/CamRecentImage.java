/*
 * Defines two request parameter keys and the Size enum, whose constants convert to and from their
 * string forms. stringValue drops the leading underscore from a constant's name, and
 * sizeFromString reverses it.
 */
package com.renriza.mobilesdk;

public class CamRecentImage {
    public static final String PARAM_FORCE_USE_LIVE_VIEW_KEY = "forceUseLiveView";
    public static final String PARAM_SIZE_KEY = "size"; // param key to be used in request call.

    /**
     * The leading underscore lets names such as _480P and _1080P be valid Java identifiers;
     * stringValue returns the name without it, e.g. _qHD gives "qHD".
     */
    public enum Size {
        _QQVGA,
        _QVGA,
        _VGA,
        _nHD,
        _480P,
        _SVGA,
        _qHD,
        _XVGA,
        _720P,
        _HD,
        _1080P,
        _FHD,    ;

        /**
         * Tests the constants in declaration order against their stringValue. The match is
         * case-sensitive, so "qhd" or "1080p" returns null, as does any unknown string, and a null
         * s throws NullPointerException.
         */
        public static Size sizeFromString(String s) {
            if (s.equals(_QQVGA.stringValue())) return _QQVGA;
            if (s.equals(_QVGA.stringValue())) return _QVGA;
            if (s.equals(_VGA.stringValue())) return _VGA;
            if (s.equals(_nHD.stringValue())) return _nHD;
            if (s.equals(_480P.stringValue())) return _480P;
            if (s.equals(_SVGA.stringValue())) return _SVGA;
            if (s.equals(_qHD.stringValue())) return _qHD;
            if (s.equals(_XVGA.stringValue())) return _XVGA;
            if (s.equals(_720P.stringValue())) return _720P;
            if (s.equals(_HD.stringValue())) return _HD;
            if (s.equals(_1080P.stringValue())) return _1080P;
            if (s.equals(_FHD.stringValue())) return _FHD;
            return null;
        }

        public String stringValue() {
            // All twelve constants have a case, so this null start value is never returned.
            String returnString = null;
            switch (this) {
                case _QQVGA:
                    returnString = "QQVGA";
                    break;
                case _QVGA:
                    returnString = "QVGA";
                    break;
                case _VGA:
                    returnString = "VGA";
                    break;
                case _nHD:
                    returnString = "nHD";
                    break;
                case _480P:
                    returnString = "480P";
                    break;
                case _SVGA:
                    returnString = "SVGA";
                    break;
                case _qHD:
                    returnString = "qHD";
                    break;
                case _XVGA:
                    returnString = "XVGA";
                    break;
                case _720P:
                    returnString = "720P";
                    break;
                case _HD:
                    returnString = "HD";
                    break;
                case _1080P:
                    returnString = "1080P";
                    break;
                case _FHD:
                    returnString = "FHD";
                    break;
            }
            return returnString;
        }
    }
}
