package com.norsalor.camera

import d.c.a.p.a

/**
 * Adds nothing to the base class; its behaviour is inherited unchanged.
 */
class MyAppGlideModule: a()
