package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    /**
     * The initial state of the map when in Underwater mode. See {@link
     * GoogleMap#setMapType(int)} for valid values.
     */
    public static int ambientEnabled = 2130968632;

    /**
     * The initial state of the map's background color. This may be used as a placeholder
     * background color while the base tile is loading or when a base tile failed to load.
     */
    public static int backgroundColor = 2130968662;

    /**
     * The initial bearing of the camera. The bearing is the compass direction (expressed in
     * degrees) that the camera is pointing towards.
     */
    public static int cameraBearing = 2130968749;

    /**
     * The maximum zoom level of the camera. The camera will not be able to zoom further in
     * than the maximum.
     */
    public static int cameraMaxZoomPreference = 2130968750;

    /**
     * The minimum zoom level of the camera. The camera will not be able to zoom further out
     * than the minimum.
     */
    public static int cameraMinZoomPreference = 2130968751;

    /**
     * The initial latitude at the center of the camera's target.
     */
    public static int cameraTargetLat = 2130968752;

    /**
     * The initial longitude at the center of the camera's target.
     */
    public static int cameraTargetLng = 2130968753;

    /**
     * The initial angle (in degrees) of the camera from the nadir (directly facing the Earth).
     * See {@link CameraPosition.Builder#tilt(float)} for details of the restrictions on the
     * range of values.
     */
    public static int cameraTilt = 2130968754;

    /**
     * The initial zoom level of the camera.
     */
    public static int cameraZoom = 2130968755;

    /**
     * The north east latitude value of the maps LatLngBoundsPreference.
     */
    public static int latLngBoundsNorthEastLatitude = 2130969356;

    /**
     * The north east longitude value of the maps LatLngBoundsPreference.
     */
    public static int latLngBoundsNorthEastLongitude = 2130969357;

    /**
     * The south west latitude value of the maps LatLngBoundsPreference.
     */
    public static int latLngBoundsSouthWestLatitude = 2130969358;

    /**
     * The south west longitude value of the maps LatLngBoundsPreference.
     */
    public static int latLngBoundsSouthWestLongitude = 2130969359;

    /**
     * Whether or not this map should be rendered as a lite map. The default is to
     * not use lite mode.
     */
    public static int liteMode = 2130969462;

    /**
     * Options for setting the Map color scheme.
     */
    public static int mapColorScheme = 2130969468;

    /**
     * Id to reference the map styling settings as defined on the Google
     * Cloud Platform.
     */
    public static int mapId = 2130969469;

    /**
     * The initial state of the map. See {@link GoogleMap#setMapType(int)} for valid values.
     */
    public static int mapType = 2130969470;

    /**
     * The default value for whether the compass should be enabled.
     */
    public static int uiCompass = 2130970077;

    /**
     * The default value for whether the mapToolbar should be enabled.
     */
    public static int uiMapToolbar = 2130970078;

    /**
     * The default value for whether rotate gestures should be enabled.
     */
    public static int uiRotateGestures = 2130970079;

    /**
     * The default value for whether the x and y scroll gestures should be enabled.
     */
    public static int uiScrollGestures = 2130970080;

    /**
     * The default value for whether the scroll gestures during rotate or zoom should be
     * enabled.
     */
    public static int uiScrollGesturesDuringRotateOrZoom = 2130970081;

    /**
     * The default value for whether tilt gestures should be enabled.
     */
    public static int uiTiltGestures = 2130970082;

    /**
     * The default value for whether the zoom controls should be enabled.
     */
    public static int uiZoomControls = 2130970083;

    /**
     * The default value for whether zoom gestures should be enabled.
     */
    public static int uiZoomGestures = 2130970084;

    /**
     * Whether to use the map's view lifecycle to handle pause/resume instead of the
     * activity/fragment/view lifecycles. The default is to use the view lifecycle.
     */
    public static int useViewLifecycle = 2130970090;

    /**
     * Whether this SurfaceView should be placed on top of its
     * window (shown over any other overlapping SurfaceView, but under any other app UI in the same window),
     * or normal (shown behind the window, with other windows of the app drawing over the SurfaceView). zOrderOnTop should
     * be only done in rare cases like overlapping 2 SurfaceViews when both need the ability to capture touch events.
     * The default is false for regular use of a SurfaceView (zOrderOnTop=false).
     */
    public static int zOrderOnTop = 2130970132;

    private attr() {}
  }

  public static final class id {
    public static int dark = 2131296496;

    public static int follow_system = 2131296573;

    public static int hybrid = 2131296607;

    public static int light = 2131296670;

    public static int none = 2131296772;

    public static int normal = 2131296773;

    public static int satellite = 2131296868;

    public static int terrain = 2131296950;

    private id() {}
  }

  public static final class styleable {
    /**
     * Attributes that can be used with a MapFragment or MapView.
     * <p>
     * Includes the following attributes:
     * </p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #MapAttrs_ambientEnabled com.google.android.gms:ambientEnabled}</code></td><td>The initial state of the map when in Underwater mode.</td></tr>
     * <tr><td><code>{@link #MapAttrs_backgroundColor com.google.android.gms:backgroundColor}</code></td><td>The initial state of the map's background color.</td></tr>
     * <tr><td><code>{@link #MapAttrs_cameraBearing com.google.android.gms:cameraBearing}</code></td><td>The initial bearing of the camera.</td></tr>
     * <tr><td><code>{@link #MapAttrs_cameraMaxZoomPreference com.google.android.gms:cameraMaxZoomPreference}</code></td><td>The maximum zoom level of the camera.</td></tr>
     * <tr><td><code>{@link #MapAttrs_cameraMinZoomPreference com.google.android.gms:cameraMinZoomPreference}</code></td><td>The minimum zoom level of the camera.</td></tr>
     * <tr><td><code>{@link #MapAttrs_cameraTargetLat com.google.android.gms:cameraTargetLat}</code></td><td>The initial latitude at the center of the camera's target.</td></tr>
     * <tr><td><code>{@link #MapAttrs_cameraTargetLng com.google.android.gms:cameraTargetLng}</code></td><td>The initial longitude at the center of the camera's target.</td></tr>
     * <tr><td><code>{@link #MapAttrs_cameraTilt com.google.android.gms:cameraTilt}</code></td><td>The initial angle (in degrees) of the camera from the nadir (directly facing the Earth).</td></tr>
     * <tr><td><code>{@link #MapAttrs_cameraZoom com.google.android.gms:cameraZoom}</code></td><td>The initial zoom level of the camera.</td></tr>
     * <tr><td><code>{@link #MapAttrs_latLngBoundsNorthEastLatitude com.google.android.gms:latLngBoundsNorthEastLatitude}</code></td><td>The north east latitude value of the maps LatLngBoundsPreference.</td></tr>
     * <tr><td><code>{@link #MapAttrs_latLngBoundsNorthEastLongitude com.google.android.gms:latLngBoundsNorthEastLongitude}</code></td><td>The north east longitude value of the maps LatLngBoundsPreference.</td></tr>
     * <tr><td><code>{@link #MapAttrs_latLngBoundsSouthWestLatitude com.google.android.gms:latLngBoundsSouthWestLatitude}</code></td><td>The south west latitude value of the maps LatLngBoundsPreference.</td></tr>
     * <tr><td><code>{@link #MapAttrs_latLngBoundsSouthWestLongitude com.google.android.gms:latLngBoundsSouthWestLongitude}</code></td><td>The south west longitude value of the maps LatLngBoundsPreference.</td></tr>
     * <tr><td><code>{@link #MapAttrs_liteMode com.google.android.gms:liteMode}</code></td><td>Whether or not this map should be rendered as a lite map.</td></tr>
     * <tr><td><code>{@link #MapAttrs_mapColorScheme com.google.android.gms:mapColorScheme}</code></td><td>Options for setting the Map color scheme.</td></tr>
     * <tr><td><code>{@link #MapAttrs_mapId com.google.android.gms:mapId}</code></td><td>Id to reference the map styling settings as defined on the Google Cloud Platform.</td></tr>
     * <tr><td><code>{@link #MapAttrs_mapType com.google.android.gms:mapType}</code></td><td>The initial state of the map.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiCompass com.google.android.gms:uiCompass}</code></td><td>The default value for whether the compass should be enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiMapToolbar com.google.android.gms:uiMapToolbar}</code></td><td>The default value for whether the mapToolbar should be enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiRotateGestures com.google.android.gms:uiRotateGestures}</code></td><td>The default value for whether rotate gestures should be enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiScrollGestures com.google.android.gms:uiScrollGestures}</code></td><td>The default value for whether the x and y scroll gestures should be enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiScrollGesturesDuringRotateOrZoom com.google.android.gms:uiScrollGesturesDuringRotateOrZoom}</code></td><td>The default value for whether the scroll gestures during rotate or zoom should be	 enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiTiltGestures com.google.android.gms:uiTiltGestures}</code></td><td>The default value for whether tilt gestures should be enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiZoomControls com.google.android.gms:uiZoomControls}</code></td><td>The default value for whether the zoom controls should be enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_uiZoomGestures com.google.android.gms:uiZoomGestures}</code></td><td>The default value for whether zoom gestures should be enabled.</td></tr>
     * <tr><td><code>{@link #MapAttrs_useViewLifecycle com.google.android.gms:useViewLifecycle}</code></td><td>Whether to use the map's view lifecycle to handle pause/resume instead of the activity/fragment/view lifecycles.</td></tr>
     * <tr><td><code>{@link #MapAttrs_zOrderOnTop com.google.android.gms:zOrderOnTop}</code></td><td>Whether this SurfaceView should be placed on top of its	 window (shown over any other overlapping SurfaceView, but under any other app UI in the same window),	 or normal (shown behind the window, with other windows of the app drawing over the SurfaceView).</td></tr>
     * </table>
     * @see #MapAttrs_ambientEnabled
     * @see #MapAttrs_backgroundColor
     * @see #MapAttrs_cameraBearing
     * @see #MapAttrs_cameraMaxZoomPreference
     * @see #MapAttrs_cameraMinZoomPreference
     * @see #MapAttrs_cameraTargetLat
     * @see #MapAttrs_cameraTargetLng
     * @see #MapAttrs_cameraTilt
     * @see #MapAttrs_cameraZoom
     * @see #MapAttrs_latLngBoundsNorthEastLatitude
     * @see #MapAttrs_latLngBoundsNorthEastLongitude
     * @see #MapAttrs_latLngBoundsSouthWestLatitude
     * @see #MapAttrs_latLngBoundsSouthWestLongitude
     * @see #MapAttrs_liteMode
     * @see #MapAttrs_mapColorScheme
     * @see #MapAttrs_mapId
     * @see #MapAttrs_mapType
     * @see #MapAttrs_uiCompass
     * @see #MapAttrs_uiMapToolbar
     * @see #MapAttrs_uiRotateGestures
     * @see #MapAttrs_uiScrollGestures
     * @see #MapAttrs_uiScrollGesturesDuringRotateOrZoom
     * @see #MapAttrs_uiTiltGestures
     * @see #MapAttrs_uiZoomControls
     * @see #MapAttrs_uiZoomGestures
     * @see #MapAttrs_useViewLifecycle
     * @see #MapAttrs_zOrderOnTop
     */
    public static int[] MapAttrs = {
      0x7f040038, 0x7f040056, 0x7f0400ad, 0x7f0400ae,
      0x7f0400af, 0x7f0400b0, 0x7f0400b1, 0x7f0400b2,
      0x7f0400b3, 0x7f04030c, 0x7f04030d, 0x7f04030e,
      0x7f04030f, 0x7f040376, 0x7f04037c, 0x7f04037d,
      0x7f04037e, 0x7f0405dd, 0x7f0405de, 0x7f0405df,
      0x7f0405e0, 0x7f0405e1, 0x7f0405e2, 0x7f0405e3,
      0x7f0405e4, 0x7f0405ea, 0x7f040614
    };

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#ambientEnabled}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:ambientEnabled
     */
    public static int MapAttrs_ambientEnabled = 0;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#backgroundColor}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:backgroundColor
     */
    public static int MapAttrs_backgroundColor = 1;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraBearing}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:cameraBearing
     */
    public static int MapAttrs_cameraBearing = 2;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraMaxZoomPreference}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:cameraMaxZoomPreference
     */
    public static int MapAttrs_cameraMaxZoomPreference = 3;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraMinZoomPreference}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:cameraMinZoomPreference
     */
    public static int MapAttrs_cameraMinZoomPreference = 4;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTargetLat}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:cameraTargetLat
     */
    public static int MapAttrs_cameraTargetLat = 5;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTargetLng}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:cameraTargetLng
     */
    public static int MapAttrs_cameraTargetLng = 6;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraTilt}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:cameraTilt
     */
    public static int MapAttrs_cameraTilt = 7;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#cameraZoom}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:cameraZoom
     */
    public static int MapAttrs_cameraZoom = 8;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#latLngBoundsNorthEastLatitude}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:latLngBoundsNorthEastLatitude
     */
    public static int MapAttrs_latLngBoundsNorthEastLatitude = 9;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#latLngBoundsNorthEastLongitude}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:latLngBoundsNorthEastLongitude
     */
    public static int MapAttrs_latLngBoundsNorthEastLongitude = 10;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#latLngBoundsSouthWestLatitude}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:latLngBoundsSouthWestLatitude
     */
    public static int MapAttrs_latLngBoundsSouthWestLatitude = 11;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#latLngBoundsSouthWestLongitude}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:latLngBoundsSouthWestLongitude
     */
    public static int MapAttrs_latLngBoundsSouthWestLongitude = 12;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#liteMode}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:liteMode
     */
    public static int MapAttrs_liteMode = 13;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#mapColorScheme}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:mapColorScheme
     */
    public static int MapAttrs_mapColorScheme = 14;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#mapId}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:mapId
     */
    public static int MapAttrs_mapId = 15;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#mapType}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:mapType
     */
    public static int MapAttrs_mapType = 16;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiCompass}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiCompass
     */
    public static int MapAttrs_uiCompass = 17;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiMapToolbar}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiMapToolbar
     */
    public static int MapAttrs_uiMapToolbar = 18;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiRotateGestures}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiRotateGestures
     */
    public static int MapAttrs_uiRotateGestures = 19;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiScrollGestures}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiScrollGestures
     */
    public static int MapAttrs_uiScrollGestures = 20;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiScrollGesturesDuringRotateOrZoom}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiScrollGesturesDuringRotateOrZoom
     */
    public static int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiTiltGestures}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiTiltGestures
     */
    public static int MapAttrs_uiTiltGestures = 22;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiZoomControls}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiZoomControls
     */
    public static int MapAttrs_uiZoomControls = 23;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#uiZoomGestures}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:uiZoomGestures
     */
    public static int MapAttrs_uiZoomGestures = 24;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#useViewLifecycle}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:useViewLifecycle
     */
    public static int MapAttrs_useViewLifecycle = 25;

    /**
     * <p>This symbol is the offset where the {@link com.google.android.gms.R.attr#zOrderOnTop}
     * attribute's value can be found in {@link #MapAttrs}.
     * @attr name com.google.android.gms:zOrderOnTop
     */
    public static int MapAttrs_zOrderOnTop = 26;

    private styleable() {}
  }
}
