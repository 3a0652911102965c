/*
 * Runs the profile image editor twice. The first time the third built-in avatar is picked and
 * saved, which makes the profile image an avatar. The second time a gallery picture is picked,
 * cropped and saved while the server's review answers REVIEW_STATUS_MAYBE. This leaves the image
 * under review, and it stays so after the editor is reopened and the profile refreshed.
 */
package com.sellerex.id.ui.profileimageeditor

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.SupercellId
import com.sellerex.id.model.MyProfileImage
import com.sellerex.id.ui.Social
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ProfileImageEditorTest {
    @Test fun avatarSavedThenGalleryPictureCroppedGoesUnderReview() {
        val p = Social()
        // Turns on uploading of own pictures, whose button is tapped further down.
        p.run("remote allowUploadingProfileImages true")
        p.server.imageReview = "REVIEW_STATUS_MAYBE"
        p.logIn()
        p.run("bridge openWindow \"\" \"\"", "wait 1500")
        p.tap("profile_image", 1500)
        (p.host.find("avatar_images") as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        p.tap("saveButton", 1500)
        assertTrue(SupercellId.sharedServices.profile.state?.profile?.image is MyProfileImage.Avatar)
        p.tap("profile_image", 1500)
        p.tap("upload_custom_image_button", 500)
        p.tap("choose", 500)
        // A 200 by 200 PNG is written to a temp file, and its path is handed to the pick step as
        // the gallery choice.
        val picture = File.createTempFile("pick", ".png").apply { outputStream().use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        p.run("pick $picture", "wait 1500")
        p.tap("confirm_button", 3000)
        p.shows("Your picture is being reviewed.")
        p.tap("OK", 500)
        p.tap("saveButton", 1500)
        assertTrue(SupercellId.sharedServices.profile.state?.profile?.image is MyProfileImage.UnderReviewImage)
        // Reopened, the editor gets the same image under review again from a profile refresh and keeps its upload.
        p.tap("profile_image", 1500)
        // Reading the profile while the editor is open, then waiting, gives the refreshed answer
        // time to arrive before the last check.
        SupercellId.sharedServices.profile.profile
        p.run("wait 1500")
        assertTrue(SupercellId.sharedServices.profile.state?.profile?.image is MyProfileImage.UnderReviewImage)
    }
}
