package app.barcode

/** Character magnification, width and height as multiples of the normal size. */
class MagnificationParameter(val width: Int = 1, val height: Int = 1)
