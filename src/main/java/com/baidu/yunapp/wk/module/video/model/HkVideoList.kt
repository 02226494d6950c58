package com.baidu.yunapp.wk.module.video.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A daily video list of one tag, as the video server sends it.
 */
@Keep
data class HkVideoList(
    @SerializedName("videoList")
    val videoList: MutableList<HkVideoDetail>
) {
    @Keep
    data class HkVideoDetail(
        @SerializedName("vid")
        val vid: String,
        @SerializedName("title")
        val title: String?,
        @SerializedName("videoUrl")
        var videoUrl: String,
        @SerializedName("coverUrl")
        val coverUrl: String?,
        @SerializedName("duration")
        val duration: Long
    ) {
        /**
         * The video as the player's model, under the given feed id.
         */
        fun toModel(id: Int): VideoModel {
            val model = VideoModel()
            model.id = id
            model.title = title
            model.videoUrl = videoUrl
            model.coverImageUrl = coverUrl
            model.videoDuration = duration
            return model
        }
    }
}
