package com.cyroren.nodraw3d.utils

/** How a card image is loaded; the cards load the material preview as it is. */
class LoadOptions
