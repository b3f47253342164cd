// Stand-in for the TPMN ad SDK's BannerAdView: the app only declares a field of this type and
// never creates, inflates or shows one, so it has no members.
package com.tpmn.adsdk.publisher;

public class BannerAdView {
}
