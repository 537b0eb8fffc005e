package com.syranix.quotes.shared.sharing;

/**
 * Takes the EmailIntentData left in Communicator and opens the chooser of the
 * apps that share it (text); it does what SendEmailActivity does with another MIME type.
 */
public class SendGenericShare extends SendEmailActivity {
}
