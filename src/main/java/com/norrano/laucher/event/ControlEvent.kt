package com.norrano.laucher.event

/**
 * Asks the app grid to rebuild its list.
 */
class ControlEvent
