/*
 * Gathers app-wide settings and fixed names in one companion object, read as Constants.NAME
 * without creating an instance.
 */
package it.dorriza.euleriaapp.utils

class Constants
{
    companion object
    {


        // These three are var, not const, so any code can reassign them at runtime, and readers
        // get whatever value was set last.
        var BASE_URL: String = "https://www.service.example"


        var PRODUCT_CODE: String = "xD"

        var CENTER_LINK_CODE: String = ""


        const val CONFIGURATION_FILE_NAME: String = "configurationGym.json"
        const val MAIL_FROM: String = "logs@mailer.example"
        const val MAIL_TO_SEND1: String = "user1@mail.example"
        const val MAIL_TO_SEND2: String = "user2@mail.example"
        const val MAIL_TO_SEND3: String = "support@mail.example"
        const val LOG_TAG: String = "UserActivities"

        //Dynamometer actions
        private const val STOP_DYNAMMOMETER = 0
        private const val START_ISOMETRIC_DYNAMMOMETER =1
        private const val TARE_DYNAMMOMETER =2


    }
}
