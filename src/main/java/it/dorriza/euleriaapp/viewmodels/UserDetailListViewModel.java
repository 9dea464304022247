/*
 * All values live in LiveData, so screens observing from the same activity see each change. The
 * first three fields are public and can be set by any caller, while saveTheExerciseAndExercise can
 * only be read through its getter.
 */
package it.dorriza.euleriaapp.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** Activity-scoped: the chosen patient and the kit connection problem flag. */
public class UserDetailListViewModel extends ViewModel {

    public MutableLiveData<Integer> mUserId = new MutableLiveData<>();
    public MutableLiveData<String> mUserNameAndSurname = new MutableLiveData<>();
    public MutableLiveData<Boolean> kitConnectionProblem = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saveTheExerciseAndExercise = new MutableLiveData<>();

    public MutableLiveData<Boolean> getKitConnectionProblem() {
        return kitConnectionProblem;
    }

    /**
     * Exposed as LiveData, so observers cannot set it.
     */
    public LiveData<Boolean> getSaveTheExerciseAndExercise() {
        return saveTheExerciseAndExercise;
    }
}
