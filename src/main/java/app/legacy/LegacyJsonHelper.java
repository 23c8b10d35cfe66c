/*
 * Deprecated, empty final subclass exposing only what JsonHelperBase provides.
 */
package app.legacy;

import app.json.JsonHelperBase;

@Deprecated
public final class LegacyJsonHelper extends JsonHelperBase {}
