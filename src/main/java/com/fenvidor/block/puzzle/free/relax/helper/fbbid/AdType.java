/*
 * Ad formats of the bidding bridge, named by their constant names in events.
 */
package com.fenvidor.block.puzzle.free.relax.helper.fbbid;

public enum AdType {
  Banner,
  Interstitial,
  Reward
}
