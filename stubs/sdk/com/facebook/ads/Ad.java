// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: the type the listeners receive; the ads here implement it.
package com.facebook.ads;

public interface Ad {
}
