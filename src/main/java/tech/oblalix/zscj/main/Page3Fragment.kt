package tech.oblalix.zscj.main

/**
 * Top-level TAG in this package, separate from MainActivity.TAG.
 */
const val TAG = "PAGE3"
