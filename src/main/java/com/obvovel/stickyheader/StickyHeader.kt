/*
 * Requires implementers to expose a nullable stickyId of any type.
 */
package com.obvovel.stickyheader

interface StickyHeader {
    val stickyId: Any?
}
