/*
 * Feedback provider for this app; it adds nothing to BaseFeedbackProvider.
 */
package com.baidu.gamebox.module.feedback;

import com.daldato.feedback.provider.BaseFeedbackProvider;

public class GBFeedbackProivder extends BaseFeedbackProvider {
}
