package com.ixvebex.collections.core.common

/** What tapping an item in a collection opens; stored by its name. */
enum class ItemClickAction { VIEW_DETAILS, EDIT }
