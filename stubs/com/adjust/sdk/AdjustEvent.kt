// Stand-in for the Adjust SDK (ad attribution): an event to track.
package com.adjust.sdk

class AdjustEvent(val eventToken: String)
