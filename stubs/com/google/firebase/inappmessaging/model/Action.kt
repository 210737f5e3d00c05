// Stand-in for the action model of Firebase In-App Messaging: the URL that a tapped button opens.
package com.google.firebase.inappmessaging.model

class Action(val actionUrl: String?)
