/*
 * Registers an empty Glide application module, keeping Glide's default configuration.
 */
package com.norsalor.camera

import com.bumptech.glide.module.AppGlideModule

class MyAppGlideModule: AppGlideModule()
