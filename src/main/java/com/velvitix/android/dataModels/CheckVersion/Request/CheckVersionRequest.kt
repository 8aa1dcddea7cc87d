/*
 * Declares a class with no properties or members of its own.
 */
package com.velvitix.android.DataModels.CheckVersion.Request

class CheckVersionRequest
