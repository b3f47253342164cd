// Stand-in for the TPMN ad SDK's InterstitialAd: the app only declares a field of this type and
// never creates or shows one, so it has no members.
package com.tpmn.adsdk.publisher;

public class InterstitialAd {
}
