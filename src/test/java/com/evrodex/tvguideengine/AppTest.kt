package com.evrodex.tvguideengine

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// A test of the app under Robolectric, with the backend stand-in up; each test starts from a fresh application.
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * This is called before every test, but the backend itself comes up only once per run.
     */
    @Before
    fun startBackend() = AppDriver.prepare()

    @After
    fun forgetApp() = AppDriver.forgetApp()
}
