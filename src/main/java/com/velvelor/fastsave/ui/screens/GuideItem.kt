/*
 * Holds one guide entry: a platform, its steps text and a sample URL.
 */
package com.velvelor.fastsave.ui.screens

import com.velvelor.fastsave.data.model.PlatformType

data class GuideItem(
    val platform: PlatformType,
    val steps: String,
    val sampleUrl: String
)
