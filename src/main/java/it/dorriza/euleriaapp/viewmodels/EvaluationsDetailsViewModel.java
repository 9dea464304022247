package it.dorriza.euleriaapp.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import it.dorriza.euleriaapp.data.BalanceEvaluation;
import it.dorriza.euleriaapp.data.BalanceEvaluationQueue;
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsTable;
import it.dorriza.euleriaapp.data.EvaluationQueueItem;

/**
 * Activity-scoped state of the evaluations: the ROM queue and where the acquisition is in it, the
 * Romberg queue and session, and the done evaluation the user picked.
 */
public class EvaluationsDetailsViewModel extends ViewModel {

    // ROM evaluation
    public ArrayList<EvaluationQueueItem> evaluationsInQueue = new ArrayList<>();
    /** Index of the current item of evaluationsInQueue. */
    public int cont = 0;
    public boolean hasRicalibrated = false;
    public int systemRepetitionAtRecalibration = 0;
    public ArrayList<Integer> anglesValuesList = new ArrayList<>();
    public ArrayList<Integer> anglesValuesListRight = new ArrayList<>();
    public MutableLiveData<Integer> angleEval = new MutableLiveData<>(0);
    /** Execution date (Utils.EXECUTION_DATE_FORMAT) and time of the running evaluation. */
    public String mData;
    public String mTime;
    public boolean hasReachedLeftCond = false;
    public boolean hasReachedRightCond = false;
    public boolean movementExecutedFlag = false;
    public boolean shouldExecuteCalibration = false;
    public boolean hasPressedToGoToTheNextSide = false;
    /** true when the acquisition's evaluation has ended. */
    public MutableLiveData<Boolean> evaluationFinished = new MutableLiveData<>();
    /** The kit's connection state after a problem (false: still lost). */
    public MutableLiveData<Boolean> kitConnectionRestored = new MutableLiveData<>();
    public int maxPitch = 0;
    public int minPitch = 0;
    public int maxPitchC2 = 0;
    public int minPitchC2 = 0;

    // Romberg evaluation
    public String rombergEvaluationID;
    public ArrayList<BalanceEvaluationQueue> evaluationsBalanceInQueue = new ArrayList<>();
    public int rombergEvaluationQueueCont = 0;
    public boolean hasRepeatedTheRombergEvaluation = false;
    public Integer rombergEvaluationOrder = 1;
    public boolean shouldRecalibrateBalanceEval = false;
    public ArrayList<BalanceEvaluationsResultsTable> listOfRombergResults = new ArrayList<>();
    public BalanceEvaluation balanceEvaluation;

    // Done evaluations
    public String doneBalanceEvaluationID;
    public ArrayList<Boolean> doneEvaluationsSelectionList = new ArrayList<>();
    public int currentEvalResultID;
    public String doneForceSessionID;

    public ArrayList<EvaluationQueueItem> getEvaluationsInQueue() {
        return evaluationsInQueue;
    }

    public int getCont() {
        return cont;
    }

    public void setMaxPitch(int value) {
        maxPitch = value;
    }

    public void setMinPitch(int value) {
        minPitch = value;
    }

    public void setMaxPitchC2(int value) {
        maxPitchC2 = value;
    }

    public void setMinPitchC2(int value) {
        minPitchC2 = value;
    }
}
