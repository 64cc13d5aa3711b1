package org.brirelia.schedule.api;

/**
 * Answer to a posted session question. The screen only needs the post to succeed and then reloads
 * the question list, so no field of the answer is read.
 */
public class QuestionResponse {
}
