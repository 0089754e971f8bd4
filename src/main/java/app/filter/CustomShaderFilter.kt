package app.filter

/**
 * The shader text is handed unchanged to the base class constructor.
 */
class CustomShaderFilter(shader: String) : f.a.a.a.a.h.c_2(shader) {
    companion object
}
