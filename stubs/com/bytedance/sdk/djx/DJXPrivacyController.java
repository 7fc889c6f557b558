// Stand-in for the drama SDK's privacy controller, which the app subclasses.
package com.bytedance.sdk.djx;

public abstract class DJXPrivacyController {
}
