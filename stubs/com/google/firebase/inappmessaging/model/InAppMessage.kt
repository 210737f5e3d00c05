// Stand-in for the in-app message model of Firebase In-App Messaging: its campaign's custom data.
package com.google.firebase.inappmessaging.model

open class InAppMessage(val data: Map<String, String>?)
