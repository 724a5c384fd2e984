/*
 * Holds a Base64 public key string, a subscription product id and a price text, all static and
 * non-final, so any code can reassign them at run time.
 */
package com.selrabex.colorpaper.billing;

public class GoogleConst {
    //GooglePlay 里配置的公钥
    public static String base64EncodedPublicKey ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkmlPekLV8O7SMcQvBim5zZgbqISkHQeOh+5C+J/Zndklxd3Yc2BsrrhLluGccJQqrdD439qlUSELQPd3Qf8ci9UOutOTnxbZsha5xbZOXLnZVdwiusEAqXn51HFSlIwAN90tWn34m+0Q9tlsHOgS7u39hB+svKxFcBNSrPNYSQlyGYUaO+aqg4xRKfFj7kdCXeFg2+bEfda+EwW88JAwgZWex6vJY/xGgnkrc7r9jax8kHA2j17UeWQc4k/UcNwg5Fqdx2c8Ll8g0I14UtNpPhHoArYQmFSg1GW9MhgAqlS/peOH97bTXou2K3DlOqW3FvjIC/25Eq2wqt9zB0ElGQIDAQAB";
    public static String productId = "superwallpaper.yearly.com";
    public static String price = "US$199.99";
}
