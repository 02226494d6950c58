/*
 * Gson model holding the list of Post entries of an ad's action rule.
 */
package com.baidu.yunapp.wk.module.game.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ActionRule(
    @SerializedName("posts")
    val posts: List<Post>
)
