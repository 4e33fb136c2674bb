package com.example.compass.activity.config;

/**
 * Origin of a scan result; NONE marks anything outside the three flows.
 */
enum IntentSource {

  /** Result was returned by launching another Android application. */
  NATIVE_APP_INTENT,

  /** Result was obtained by launching the pre-loaded product search URL. */
  PRODUCT_SEARCH_LINK,

  /** Result was obtained by sending a URI to the barcode server and fetching it. */
  ZXING_LINK,

  /** Unknown source. Didn't come through the flow we expect of the above. */
  NONE
}
