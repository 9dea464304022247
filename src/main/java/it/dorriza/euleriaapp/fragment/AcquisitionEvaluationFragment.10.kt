package it.dorriza.euleriaapp.fragment

import android.content.res.AssetFileDescriptor
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.fragment.app.Fragment
import com.xsens.dot.android.sdk.interfaces.DotSyncCallback
import it.dorriza.euleriaapp.adapter.EvaluationValuesListAdapter
import it.dorriza.euleriaapp.data.EvaluationResultsValues
import it.dorriza.euleriaapp.databinding.FragmentAcquisitionEvaluationBinding
import it.dorriza.euleriaapp.interfaces.DataChangeInterface
import it.dorriza.euleriaapp.viewmodels.BluetoothViewModel
import it.dorriza.euleriaapp.viewmodels.DataViewModel
import it.dorriza.euleriaapp.viewmodels.DeviceInformationViewModel
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.SensorViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel

// Fragment showing the evaluation acquisition screen
class AcquisitionEvaluationFragment : Fragment(), DotSyncCallback, TextureView.SurfaceTextureListener, DataChangeInterface, View.OnClickListener {

    private var mUserInformation: UserDetailListViewModel? = null
    private var currentEsSide = ""

    private var workingAngle: String? = null
    private var currentQueueCounter = 0
    internal var mEvaluationDetailVM: EvaluationsDetailsViewModel? = null
    private var fragmentBinding: FragmentAcquisitionEvaluationBinding? = null
    private var evaluationValuesListAdapter: EvaluationValuesListAdapter? = null
    private var mSensorViewModel: SensorViewModel? = null
    private var mDeviceInformationViewModel: DeviceInformationViewModel? = null
    private var mBluetoothViewModel: BluetoothViewModel? = null
    private var mDataViewModel: DataViewModel? = null
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var assetFileDescriptor: AssetFileDescriptor

    /**
     * Nothing is written when hasAtLeastOneElement is false.
     */
    private fun saveEvaluationResults(hasAtLeastOneElement: Boolean, evalResultsId: Int, values: String, valuesRight: String) {
        if (hasAtLeastOneElement) {
            if(mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_lumbar" || mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].body_part_code == "e_b_neck"){
                // Lateral flexion and rotation of lumbar or neck store two rows, left and right,
                // each with its own min, max and average. Every other movement stores one row for
                // currentEsSide.
                if(workingAngle == "lateral_flex" || workingAngle == "rotation"){
                    evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, "left",evaluationValuesListAdapter!!.minValue!!,evaluationValuesListAdapter!!.maxValue!!,evaluationValuesListAdapter!!.listAVG!!,values, 1,null))
                    evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, "right",evaluationValuesListAdapter!!.minValueRight!!,evaluationValuesListAdapter!!.maxValueRight!!,evaluationValuesListAdapter!!.listRightAVG!!,valuesRight, 1,null))
                }else{
                    evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, currentEsSide,evaluationValuesListAdapter!!.minValue!!,evaluationValuesListAdapter!!.maxValue!!,evaluationValuesListAdapter!!.listAVG!!,values, 1,null))
                }
            } else {
                evaluationResultsValuesVm.insertEvalResultsValue(EvaluationResultsValues(0, evalResultsId, mEvaluationDetailVM!!.evaluationsInQueue!![currentQueueCounter].eval_movement_id, currentEsSide,evaluationValuesListAdapter!!.minValue!!,evaluationValuesListAdapter!!.maxValue!!,evaluationValuesListAdapter!!.listAVG!!,values, 1,null))
            }
            // The last execution date changes only when a result was saved.
            mUserviewModel.updateLastExecutionDate(mUserInformation?.mUserId?.value!!, mEvaluationDetailVM!!.mData!!)
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        try {
            // The clip is an asset named "<body_part_code>_<eval_movement_code>.mp4" for the queue
            // entry at cont, e.g. codes "a" and "b" give "a_b.mp4". If opening fails,
            // assetFileDescriptor stays unset and the setup below throws into the second catch, so
            // no video plays.
            assetFileDescriptor = resources?.assets?.openFd("${mEvaluationDetailVM!!.evaluationsInQueue!![mEvaluationDetailVM!!.cont!!].body_part_code}_${mEvaluationDetailVM!!.evaluationsInQueue!![mEvaluationDetailVM!!.cont!!].eval_movement_code}.mp4")!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            //Video creation using mediaPlayer
            val mSurface = Surface(surfaceTexture)
            mediaPlayer = MediaPlayer()
            // An asset descriptor can point inside a larger file holding other assets, so the
            // start offset and length limit playback to this clip.
            mediaPlayer!!.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setSurface(mSurface)
            mediaPlayer?.isLooping = true
            // start() is called only once asynchronous preparation completes, since the player
            // cannot start before it is prepared.
            mediaPlayer?.setOnPreparedListener { mediaPlayer ->
                mediaPlayer?.start()
            }
            // Returning false marks the error as unhandled, so MediaPlayer goes on to call any
            // completion listener.
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                return@setOnErrorListener false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false leaves the TextureView from releasing the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is nulled after release so a later teardown does not touch a released
        // instance.
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        //reset angle eval
        mEvaluationDetailVM?.angleEval?.value = 0
        evaluationValuesListAdapter = null
        mDataViewModel = null
        mBluetoothViewModel = null
        mSensorViewModel = null
        mDeviceInformationViewModel = null
        mEvaluationDetailVM = null
        mUserInformation = null
        fragmentBinding = null
    }
}
