package app.download;

/**
 * What the setup guide's reply asks MainActivity to do. MainActivityResultCallback relies on the
 * ordinal of START_DISCOVERY_THEN_OPEN_DEVELOPER_OPTIONS being 1.
 */
public enum SetupGuideAction {
   NONE,
   START_DISCOVERY_THEN_OPEN_DEVELOPER_OPTIONS
}
