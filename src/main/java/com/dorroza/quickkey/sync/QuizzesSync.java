/*
 * Reconciles quizzes, with their questions and answers, between the local database and the server
 * as one stage of a synchronizer run. prepareStage must run first to build the work lists.
 * executeStage then reads every page of the server listing, and filterRemoteQuizzes applies
 * server-side creations, deletions and newer edits locally while queueing the local changes to
 * push. The pushes run as a chain of asynchronous calls, each handling the head of one list and
 * recursing from its callback: answer deletes, question deletes, quiz updates, new quizzes, quiz
 * deletes, and finally onStageFinished. SyncResultManager captures counts and messages along the
 * way, and clearStage drops the lists.
 */
package com.dorroza.quickkey.sync;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.responsemodels.AllQuizzesResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionAnswerResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuestionResponse;
import com.dorroza.quickkey.api.v2.responsemodels.QuizResponse;
import com.dorroza.quickkey.dao.Course;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Question;
import com.dorroza.quickkey.dao.QuestionAnswer;
import com.dorroza.quickkey.dao.Quiz;
import com.dorroza.quickkey.utils.DateAdapter;

import java.lang.reflect.UndeclaredThrowableException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuizzesSync implements SynchronizerService.SynchStageDelegate {

	public final static String STAGE_ID = "QuizzSync";

	/**
	 * Local quizzes whose updated_at is later than the server's. filterRemoteQuizzes fills it and
	 * sendLocalUpdatedQuizzesToServer drains it head-first.
	 */
	List<Quiz> updateOnServerQuizzes;
	/**
	 * Local quizzes whose server id did not appear in the listing. sendNewLocalQuizzesToServer
	 * drains it and writes the new server ids back.
	 */
	List<Quiz> addToServerQuizzes;
	/**
	 * Locally deleted quizzes whose server id is not -1. Each is removed from the list once its
	 * delete callback runs.
	 */
	List<Quiz> deleteOnServer;

	/**
	 * Locally deleted questions and answers that carry a server id, drained in that order (answers
	 * first) at the start of the send chain.
	 */
	List<Question> deleteOnServerQuestions;
	List<QuestionAnswer> deleteOnServerQuestionAnswers;

	/**
	 * Every quiz id from the server listing, including ones marked deleted; refresh compares local
	 * server ids against it.
	 */
	List<Integer> serverIdList;

	DataManager dataManager;
	/**
	 * Snapshot taken in prepareStage. filterRemoteQuizzes checks it so a quiz removed locally is
	 * not recreated from the server, then copies the uploaded ones into deleteOnServer.
	 */
	List<Quiz> deletedLocallyQuizzes;
	List<Question> deletedLocallyQuestions;
	List<QuestionAnswer> deletedLocallyQuestionAnswers;

	/**
	 * Must run before executeStage. It resets all work lists and loads the locally deleted
	 * quizzes, questions and answers that still need a server delete.
	 */
	public void prepareStage() {
		updateOnServerQuizzes = new ArrayList<Quiz>();
		addToServerQuizzes = new ArrayList<Quiz>();
		deleteOnServer = new ArrayList<Quiz>();

		deleteOnServerQuestions = new ArrayList<Question>();
		deleteOnServerQuestionAnswers = new ArrayList<QuestionAnswer>();

		dataManager = QuickKeyApp.getDataManager();

		deletedLocallyQuizzes = dataManager.getDeletedLocallyQuizzes();
		deletedLocallyQuestions = dataManager.getDeletedLocallyQuestions();
		deletedLocallyQuestionAnswers = dataManager.getDeletedLocallyQuestionAnswers();

		serverIdList = new ArrayList<Integer>();

	}

	@Override
	public void executeStage(final SynchronizerService.SynchStageObserver syncService) {

		// The first of five nextProgress calls in a run that reaches the end, matching
		// getMaxProgress.
		SyncResultManager.getInstance().nextProgress();
		SyncResultManager.getInstance().startCapture(R.string.sync_get_quizzs);

		try {
			ArrayList<QuizResponse> allQuizzesResponses = new ArrayList<QuizResponse>();
			int page = 1;
			// Pages start at 1 with 1000 rows each, as for courses and students, and are read until
			// the server returns an empty page. At least one request is always made, and the empty
			// page ends the loop.
			while(true) {
				// The call returns the page directly, and a RetrofitError from it ends the stage
				// through the catch below.
				AllQuizzesResponse allQuizzesResp = QuickKeyApp.getApiHelper().getQuizzes(page, Constants.SYNC_PAGE_LIMIT);
				int size = allQuizzesResp.getAllQuizzes().length;
				for (int i=0; i<size; i++) {
					QuizResponse quizResp = allQuizzesResp.getAllQuizzes()[i];
					allQuizzesResponses.add(quizResp);
				}
				page++;
				if (size <= 0) {
					break;
				}
			}
			// A server with zero quizzes (a new account) is reconciled like any other list.
			AllQuizzesResponse allQuizzesResp = new AllQuizzesResponse();
			// All pages are merged into one response so filterRemoteQuizzes sees a single array.
			// For example, two full pages, a partial one and then an empty page make four requests
			// and one combined array.
			allQuizzesResp.setQuizzes(allQuizzesResponses.toArray(new QuizResponse[allQuizzesResponses.size()]));
			filterRemoteQuizzes(syncService, allQuizzesResp);
		} catch (RetrofitError e) {
			// Only errors from the listing reach here, since filterRemoteQuizzes catches its own
			// exceptions and reports them with a different prefix.
			syncService.onStageError("get quizzes error >" + e.getMessage());
		} catch (UndeclaredThrowableException e) {
			syncService.onStageError("get quizzes error >" + e.getMessage());
		}
	}

	/**
	 * Walks the merged listing once, deciding per quiz by server id. An unknown, undeleted quiz is
	 * created locally unless it was deleted locally, and a known deleted one is removed. For any
	 * other known quiz the updated_at dates are compared: a newer local copy is queued for upload,
	 * a newer server copy is copied in, and equal dates leave both alone. It then prunes, builds
	 * the upload and delete lists, records counts and starts the send chain.
	 */
	private void filterRemoteQuizzes(SynchronizerService.SynchStageObserver syncService,
			AllQuizzesResponse allQuizzesResponse) {
		try {
			List<Integer> onServerQuizIds = new ArrayList<Integer>();
			for (QuizResponse quizResp : allQuizzesResponse.getAllQuizzes()) {
				serverIdList.add(quizResp.id);
				// A null result means this server quiz has no local row.
				Quiz quiz = dataManager.getQuizByServerId(quizResp.id);
				Quiz quizTmp = null;
				// quiz deleting
				boolean isDeleted = quizResp.deleted_at != null && !quizResp.deleted_at.isEmpty();

				// An unknown quiz that the server marks deleted falls through both branches and is
				// skipped entirely.
				if (quiz == null) {
					// not found
					if (!isDeleted) {
						boolean wasNotDeletedLocally = true;
						// Checks all locally deleted quizzes without stopping at a match. A match
						// keeps the server copy from being recreated locally before its delete is
						// sent.
						for (Quiz dlQuiz : deletedLocallyQuizzes) {
							if (dlQuiz.getServer_id() == quizResp.id) {
								wasNotDeletedLocally = false;
							}
						}
						if (wasNotDeletedLocally) {
							// new quiz from the server
							SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.QuizzesAddedLocally);
							createNewQuizFromServer(quizResp);
						}
					}
				} else {
					// its exists quiz in the db
					quizTmp = new Quiz(quiz.getId(), quizResp);
					Date serverUpdatedDate = quizTmp.getUpdated_at();
					Date dbUpdatedDate = quiz.getUpdated_at();
					if (isDeleted) {
						// deleted on the server, so remove it locally
						SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.QuizzesDeletedLocally);
						dataManager.deleteQuizOnSyncFromDB(quiz);
					} else if (serverUpdatedDate.before(dbUpdatedDate)) {
						// local data are newer then the server ones
						updateOnServerQuizzes.add(quiz);
					} else if (dbUpdatedDate.before(serverUpdatedDate)) {
						quiz.copyData(quizTmp);
						// Order: quiz fields copied, course links reset to the server's course
						// ids, questions reconciled, then the server timestamp and active flag
						// stored.
						dataManager.updateQuizByCourseRelations(quiz, quizResp.course_ids);
						updateLocalQuizQuestionsWithServerData(quiz, quizResp);
						dataManager.updatedQuiz(quiz, quizTmp.getUpdated_at());
						dataManager.updatedQuizStatus(quiz, quizTmp.getIs_active());
						SyncResultManager.getInstance().addValueToResultValue(SyncResultManager.ResultType.QuizzesUpdatedLocally);
					}
				}
				// Added for every listed quiz, deleted or not, so a quiz the server lists is never
				// queued for upload below.
				onServerQuizIds.add(quizResp.id);
			}
			// Runs after all server quizzes are handled so serverIdList is complete. An empty
			// listing leaves it empty, so every local quiz with a server id other than -1 is
			// passed to deleteQuiz.
			refresh();

			// local quizzes whose server_id is unknown to the server are uploaded
			for (Quiz quiz : dataManager.getQuizzes()) {
				// A -1 id, which refresh skips, never matches a listed id, so quizzes that were
				// never uploaded are queued here.
				if (!onServerQuizIds.contains(quiz.getServer_id())) {
					addToServerQuizzes.add(quiz);
				}
			}

			// we get locally deleted quizzes to sync
			for (Quiz quiz : deletedLocallyQuizzes) {
				// A quiz deleted before it was ever uploaded has nothing to delete remotely.
				if (quiz.getServer_id() != -1) {
					deleteOnServer.add(quiz);
				}
			}

			// we get locally deleted questions to sync
			for (Question dlQuestion : deletedLocallyQuestions) {
				if (dlQuestion.getServer_id() != -1) {
					deleteOnServerQuestions.add(dlQuestion);
				}
			}

			// we get locally deleted question answers to sync
			for (QuestionAnswer dlQuestionAnswer : deletedLocallyQuestionAnswers) {
				if (dlQuestionAnswer.getServer_id() != -1) {
					deleteOnServerQuestionAnswers.add(dlQuestionAnswer);
				}
			}

			// These counts are the sizes of the queued work, set before any push runs, so they
			// report planned remote changes.
			SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.QuizzesAddedRemotely, addToServerQuizzes.size());
			SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.QuizzesUpdatedRemotely, updateOnServerQuizzes.size());
			SyncResultManager.getInstance().setResultValue(SyncResultManager.ResultType.QuizzesDeletedRemotely, deleteOnServer.size());
			// Closes the capture opened in executeStage before the send chain opens its own
			// captures.
			syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());

			SyncResultManager.getInstance().nextProgress();
			// Starts the chain. Each send method hands over to the next once its list is empty, so
			// the order is fixed: answers, questions, updated quizzes, new quizzes, deleted
			// quizzes.
			sendLocalDeletedQuestionAnswersToServer(syncService);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the local updates ends the stage here before the send chain
			// starts, including a ParseException from createNewQuizFromServer.
			syncService.onStageError("sync quizzes parse error >" + e.toString());
		}

	}

	/**
	 * Passes to deleteQuiz each local quiz whose server id is missing from serverIdList, except
	 * those at -1. Matches are collected first and deleted in a second loop, so the deletes do not
	 * run while getQuizzes is being iterated.
	 */
	private void refresh() {

		if (dataManager == null || dataManager.getQuizzes() == null) {
			return;
		}

		ArrayList<Quiz> quizzesToErase = new ArrayList<Quiz>();

		for (Quiz quiz : dataManager.getQuizzes()) {
			if (!serverIdList.contains(quiz.getServer_id())) {
				quizzesToErase.add(quiz);
			}
		}

		for (Quiz quiz : quizzesToErase) {
			if (quiz.getServer_id() != -1) {
				dataManager.deleteQuiz(quiz);
			}
		}
	}

	/**
	 * Creates the local quiz, then each question, then its answers, stamping questions and answers
	 * with the quiz's server updated_at. Questions come from quiz_questions_attributes when
	 * present, else from quiz_questions, the same rule every reader of a response here uses.
	 * Answers built by the Question constructor are removed and recreated from the rearranged
	 * server answers. Finally the quiz is linked to each course found by its server id.
	 */
	private void createNewQuizFromServer(QuizResponse quizResp) throws ParseException {

		Quiz newQuiz = new Quiz(dataManager.getNewQuizId(), quizResp);
		dataManager.addQuiz(newQuiz);

		QuestionResponse[] questionsArray = ((quizResp.quiz_questions_attributes == null) ? quizResp.quiz_questions : quizResp.quiz_questions_attributes);
		for (QuestionResponse questionResp : questionsArray) {
			Question quest = new Question(dataManager.getNewQuestionId(), newQuiz.getId(), questionResp);
			dataManager.addQuestionToQuiz(newQuiz, quest, DateAdapter.getJavaDateFromServerDate(quizResp.updated_at));
			List<QuestionAnswer> questionAnswerList = quest.getAnswers();

			// copy the list, since answers are removed while iterating
			ArrayList<QuestionAnswer> tempQuestionAnswerList = new ArrayList<QuestionAnswer>();
			for (QuestionAnswer questionAnswer : questionAnswerList) {
				tempQuestionAnswerList.add(questionAnswer);
			}
			for (QuestionAnswer answer : tempQuestionAnswerList) {
				// remove the existing questionAnswer
				dataManager.removeQuestionAnswerFromQuestion(quest, answer, true);
			}
			//here we create questionAnswers again, according to server data
			QuestionAnswerResponse[] questionAnswerResponses = rearrangeQuestionAnswer(((questionResp.question_answers_attributes == null) ? questionResp.question_answers : questionResp.question_answers_attributes));
			for (QuestionAnswerResponse questionAnswerResponse : questionAnswerResponses) {
				QuestionAnswer answer = new QuestionAnswer(dataManager.getNewQuestionAnswerId(), quest.getId(), questionAnswerResponse);
				// After rearrangeQuestionAnswer the primary answer, if any, comes first, so its
				// text is set on the question before the remaining answer rows are added.
				if (questionAnswerResponse.primary) {
					quest.setAnswer_text(questionAnswerResponse.answer_text);
					quest.update();
				}
				dataManager.addQuestionAnswerToQuestion(quest, answer, DateAdapter.getJavaDateFromServerDate(quizResp.updated_at));
			}

		}

		// apply the relation
		for (int courseServerId : quizResp.course_ids) {
			Course course = dataManager.getCourseByServerId(courseServerId);
			dataManager.addQuizToCourse(newQuiz, course, true);
		}
	}

	/**
	 * Reconciles the questions of an existing quiz against the server copy in four passes. It
	 * updates matched questions and rebuilds their answers, then removes local questions with a
	 * server id the server no longer lists. Next it gives unmatched server ids to local questions
	 * still at -1, and last it creates questions for server ids that are still unmatched.
	 */
	private void updateLocalQuizQuestionsWithServerData(Quiz quiz, QuizResponse quizResp) {
		List<Question> localQuestions = quiz.getQuestions();

		QuestionResponse[] serverQuestions = ((quizResp.quiz_questions_attributes == null) ? quizResp.quiz_questions : quizResp.quiz_questions_attributes);

		Date serverDate;
		try {
			// If the server date cannot be parsed, the current time stamps the question updates.
			// The answer inserts parse the date again on their own.
			serverDate = DateAdapter.getJavaDateFromServerDate(quizResp.updated_at);
		} catch (ParseException e2) {
			serverDate = new Date();
		}

		boolean isLocalQuestionFoundOnServer;
		boolean isServerQuestionFoundOnLocal;

		//going through the local questions - local serverID
		List<Question> erasingQuestions = new ArrayList<Question>();
		for (Question question : localQuestions) {
			isLocalQuestionFoundOnServer = false;
			//is still on server?
			for (QuestionResponse questionResponse : serverQuestions) {
				// Server question ids are matched against local server ids, and the break below
				// lets each local question take at most one match.
				if (questionResponse.id == question.getServer_id()) {
					isLocalQuestionFoundOnServer = true;
					// so we update

					try {
						Question tempQ = new Question(question.getId(), quiz.getId(), questionResponse);
						question.copyData(tempQ);
						dataManager.updatedQuestion(question, serverDate);

						List<QuestionAnswer> questionAnswers = question.getAnswers();

						// same as on create: erase the answers and create them again from the server data
						// copy the list, since answers are removed while iterating
						ArrayList<QuestionAnswer> tempQuestionAnswerList = new ArrayList<QuestionAnswer>();
						for (QuestionAnswer questionAnswer : questionAnswers) {
							tempQuestionAnswerList.add(questionAnswer);
						}
						for (QuestionAnswer answer : tempQuestionAnswerList) {
							// remove the existing questionAnswer
							dataManager.removeQuestionAnswerFromQuestion(question, answer, true);
						}
						//here we create questionAnswers again, according to server data
						QuestionAnswerResponse[] questionAnswerResponses = rearrangeQuestionAnswer(((questionResponse.question_answers_attributes == null) ? questionResponse.question_answers : questionResponse.question_answers_attributes));
						for (QuestionAnswerResponse questionAnswerResponse : questionAnswerResponses) {
							QuestionAnswer answer = new QuestionAnswer(dataManager.getNewQuestionAnswerId(), question.getId(),
									questionAnswerResponse);
							if (questionAnswerResponse.primary) {
								question.setAnswer_text(answer.getAnswer_text());
								question.update();
							}
							dataManager.addQuestionAnswerToQuestion(question, answer, DateAdapter.getJavaDateFromServerDate(quizResp.updated_at));
						}

					} catch (ParseException e) {
					}
					break;
				}
			}
			// Questions at -1 have never been uploaded, so they are kept; the third pass may give
			// them a server id.
			if (!isLocalQuestionFoundOnServer && question.getServer_id() != -1) {
				erasingQuestions.add(question);
			}
		}

		for (Question question : erasingQuestions) {
			// erase local questions that are no longer on the server
			dataManager.removeQuestionFromQuiz(quiz, question);
		}

		// Server questions with no local match by server id, checked against the question list
		// read at the start of this method.
		List<QuestionResponse> restQuestions = new ArrayList<QuestionResponse>();

		//going through the server questions - match local one if it is not already mached
		for (QuestionResponse questionResponse : serverQuestions) {
			isServerQuestionFoundOnLocal = false;
			for (Question question : localQuestions) {
				if (questionResponse.id == question.getServer_id()) {
					isServerQuestionFoundOnLocal = true;
					break;
				}
			}
			if (!isServerQuestionFoundOnLocal) {
				restQuestions.add(questionResponse);
			}
		}

		// assign unmatched server questions to local questions that have no server id yet
		for (QuestionResponse questionResponse : restQuestions) {
			for (Question question : localQuestions) {
				if (question.getServer_id() == -1) {
					question.setServer_id(questionResponse.id);
					dataManager.updatedQuestion(question, serverDate);
					//set new questionAnswers
					List<QuestionAnswer> questionAnswers = question.getAnswers();
					// copy the list, since answers are removed while iterating
					ArrayList<QuestionAnswer> tempQuestionAnswerList = new ArrayList<QuestionAnswer>();
					for (QuestionAnswer questionAnswer : questionAnswers) {
						tempQuestionAnswerList.add(questionAnswer);
					}
					for (QuestionAnswer answer : tempQuestionAnswerList) {
						// remove the existing questionAnswer
						dataManager.removeQuestionAnswerFromQuestion(question, answer, false);
					}
					//here we create questionAnswers again, according to server data
					QuestionAnswerResponse[] questionAnswerResponses = rearrangeQuestionAnswer(((questionResponse.question_answers_attributes == null) ? questionResponse.question_answers : questionResponse.question_answers_attributes));
					for (QuestionAnswerResponse questionAnswerResponse : questionAnswerResponses) {
						try {
							QuestionAnswer answer = new QuestionAnswer(dataManager.getNewQuestionAnswerId(), question.getId(),
									questionAnswerResponse);
							dataManager.addQuestionAnswerToQuestion(question, answer, DateAdapter.getJavaDateFromServerDate(quizResp.updated_at));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}

		//we will create new questions, that were added on server but not found locally
		for (QuestionResponse questionResponse : serverQuestions) {
			isServerQuestionFoundOnLocal = false;
			for (Question question : localQuestions) {
				if (questionResponse.id == question.getServer_id()) {
					isServerQuestionFoundOnLocal = true;
					break;
				}
			}
			if (!isServerQuestionFoundOnLocal) {

				try {

					Question question = new Question(dataManager.getNewQuestionId(), quiz.getId(), questionResponse);
					dataManager.addQuestionToQuiz(quiz, question, serverDate);
					//set new questionAnswers
					QuestionAnswerResponse[] questionAnswerResponses = rearrangeQuestionAnswer(((questionResponse.question_answers_attributes == null) ? questionResponse.question_answers : questionResponse.question_answers_attributes));
					for (QuestionAnswerResponse questionAnswerResponse : questionAnswerResponses) {
						QuestionAnswer answer = new QuestionAnswer(dataManager.getNewQuestionAnswerId(), question.getId(), questionAnswerResponse);
						dataManager.addQuestionAnswerToQuestion(question, answer, DateAdapter.getJavaDateFromServerDate(quizResp.updated_at));
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Sends one answer delete at a time, using the parent question's server id. On success it
	 * removes the local row, drops the head and recurses. An error reports and ends the chain with
	 * the list unchanged, and an empty list hands over to the question deletes.
	 */
	private void sendLocalDeletedQuestionAnswersToServer(final SynchronizerService.SynchStageObserver syncService) {

		if (deleteOnServerQuestionAnswers.size() > 0) {

			final QuestionAnswer sendingQuestionAnswer = deleteOnServerQuestionAnswers.get(0);
			final Question sendingQuestion = sendingQuestionAnswer.getQuestion();

			QuickKeyApp.getApiHelper().deleteQuestionAnswer(sendingQuestion.getServer_id(), sendingQuestionAnswer.getServer_id(), new ApiHelper.ApiQuestionAnswerCallback() {
				@Override
				public void onApiQuestionAnswerSuccess(Response response) {
					try {
						dataManager.removeQuestionAnswerFromQuestion(sendingQuestion, sendingQuestionAnswer, true);
						deleteOnServerQuestionAnswers.remove(0);
						sendLocalDeletedQuestionAnswersToServer(syncService);

					} catch (Exception e) {
						syncService.onStageError("delete local Question Answer update sync error >" + e.getMessage());
					}
				}

				@Override
				public void onApiQuestionAnswerError(String message) {
					syncService.onStageError("delete local Question Answer update sync error >" + message);
				}
			});

		} else {
			sendLocalDeletedQuestionsToServer(syncService);
		}
	}

	/**
	 * Same head-first pattern for questions, keyed by quiz and question server ids. When the list
	 * is empty it advances progress and moves on to quiz updates.
	 */
	private void sendLocalDeletedQuestionsToServer(final SynchronizerService.SynchStageObserver syncService) {

		if (deleteOnServerQuestions.size() > 0) {

			final Question sendingQuestion = deleteOnServerQuestions.get(0);
			final Quiz sendingQuiz = sendingQuestion.getQuiz();

			SyncResultManager.getInstance().startCapture(R.string.sync_delete_question, sendingQuestion.getId(), sendingQuiz.getName());

			QuickKeyApp.getApiHelper().deleteQuestion(sendingQuiz.getServer_id(), sendingQuestion.getServer_id(), new ApiHelper.ApiQuestionCallback() {
				@Override
				public void onApiQuestionSuccess(QuestionResponse response) {
					try {
						dataManager.deleteQuestionOnSyncFromDB(sendingQuiz, sendingQuestion);
						deleteOnServerQuestions.remove(0);

						syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
						sendLocalDeletedQuestionsToServer(syncService);

					} catch (Exception e) {
						syncService.onStageError("delete local question update sync error >" + e.getMessage());
					}
				}

				@Override
				public void onApiQuestionError(String message) {
					syncService.onStageError("delete local question update sync error >" + message);
				}
			});

		} else {
			SyncResultManager.getInstance().nextProgress();
			sendLocalUpdatedQuizzesToServer(syncService);
		}
	}

	/**
	 * Sends each locally newer quiz with all its question and answer data. On success it stores
	 * the returned server id and updated_at, then reconciles questions against the returned copy
	 * so new local questions and answers receive server ids. A ParseException is printed and the
	 * chain continues with the next quiz, while any other exception ends it.
	 */
	private void sendLocalUpdatedQuizzesToServer(final SynchronizerService.SynchStageObserver syncService) {

		if (updateOnServerQuizzes.size() > 0) {

			final Quiz sendingQuiz = updateOnServerQuizzes.get(0);

			SyncResultManager.getInstance().startCapture(R.string.sync_update_quiz, sendingQuiz.getName());

			QuickKeyApp.getApiHelper().updateQuiz(sendingQuiz.getServer_id(), sendingQuiz.getName(), sendingQuiz.getQuestionTypes(),
					sendingQuiz.getQuestionsServerIDs(), sendingQuiz.getQuestionMultiAnswerServerId(),
					sendingQuiz.getQuestionMultiAnswers(), sendingQuiz.getQuestionMultiAnswerTexts(),
					sendingQuiz.getQuestionMultiAnswerPoints(), sendingQuiz.getCoursesServerIds(), sendingQuiz.getAllow_shared(),
					sendingQuiz.getIs_locked(), sendingQuiz.getIs_active(), new ApiHelper.ApiQuizCallback() {
				@Override
				public void onApiQuizSuccess(QuizResponse response) {
					try {
						try {
							sendingQuiz.setServer_id(response.id);
							dataManager.updatedQuiz(sendingQuiz, DateAdapter.getJavaDateFromServerDate(response.updated_at));
							updateLocalQuizQuestionsWithServerData(sendingQuiz, response);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						updateOnServerQuizzes.remove(0);

						syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
						sendLocalUpdatedQuizzesToServer(syncService);

					} catch (Exception e) {
						syncService.onStageError("send local quiz update sync error >" + e.getMessage());
					}
				}

				@Override
				public void onApiQuizError(String message) {
					syncService.onStageError("send local quiz update sync error >" + message);
				}
			});

		} else {
			SyncResultManager.getInstance().nextProgress();
			sendNewLocalQuizzesToServer(syncService);
		}
	}

	/**
	 * Uploads each quiz that lacks a server id, then writes the ids from the response back by
	 * position.
	 */
	private void sendNewLocalQuizzesToServer(final SynchronizerService.SynchStageObserver syncService) {
		if (addToServerQuizzes.size() > 0) {

			final Quiz sendingQuiz = addToServerQuizzes.get(0);

			SyncResultManager.getInstance().startCapture(R.string.sync_add_quiz, sendingQuiz.getName());

			QuickKeyApp.getApiHelper().addNewQuiz(sendingQuiz.getName(), sendingQuiz.getQuestionTypes(),
					sendingQuiz.getQuestionMultiAnswers(), sendingQuiz.getQuestionMultiAnswerTexts(),
					sendingQuiz.getQuestionMultiAnswerPoints(), sendingQuiz.getCourseServerIds(), new ApiHelper.ApiQuizCallback() {
				@Override
				public void onApiQuizSuccess(QuizResponse response) {
					try {
						sendingQuiz.setServer_id(response.id);
						Date updatedAt = DateAdapter.getJavaDateFromServerDate(response.updated_at);

						QuestionResponse[] questionsArray = ((response.quiz_questions_attributes == null) ? response.quiz_questions : response.quiz_questions_attributes);

						// Question q of the response is taken as local question q, so the server
						// must return the questions in the order sent and no more of them than
						// exist locally. Answers are matched the same way, after the primary is
						// moved to index 0.
						for (int q = 0; q < questionsArray.length; q++) {
							Question sendingQuestion = sendingQuiz.getQuestions().get(q);
							sendingQuestion.setServer_id(questionsArray[q].id);
							dataManager.updatedQuestion(sendingQuestion, updatedAt);

							QuestionAnswerResponse[] answersArray = ((questionsArray[q].question_answers_attributes == null) ? questionsArray[q].question_answers : questionsArray[q].question_answers_attributes);
							QuestionAnswerResponse[] rearrangedAnswersArray = rearrangeQuestionAnswer(answersArray);
							List<QuestionAnswer> answers = sendingQuestion.getAnswers();
							for (int a = 0; a < rearrangedAnswersArray.length; a++) {
								QuestionAnswer questionAnswer = answers.get(a);
								questionAnswer.setServer_id(rearrangedAnswersArray[a].id);
								dataManager.updatedQuestionAnswer(questionAnswer, updatedAt);
							}

						}

						dataManager.updatedQuiz(sendingQuiz, updatedAt);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					addToServerQuizzes.remove(0);

					syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
					sendNewLocalQuizzesToServer(syncService);

				}

				@Override
				public void onApiQuizError(String message) {
					syncService.onStageError("send new local quiz sync error >" + message);
				}
			});

		} else {
			SyncResultManager.getInstance().nextProgress();
			sendDeletedLocalQuizzesToServer(syncService);
		}
	}

	/**
	 * Deletes each queued quiz remotely, then removes it locally. An empty list ends the stage
	 * through onStageFinished.
	 */
	private void sendDeletedLocalQuizzesToServer(final SynchronizerService.SynchStageObserver syncService) {
		if (deleteOnServer.size() > 0) {

			final Quiz sendingQuiz = deleteOnServer.get(0);

			SyncResultManager.getInstance().startCapture(R.string.sync_delete_quiz, sendingQuiz.getName());

			QuickKeyApp.getApiHelper().deleteQuiz(sendingQuiz.getServer_id(), new ApiHelper.ApiQuizCallback() {
				@Override
				public void onApiQuizSuccess(QuizResponse response) {
					try {
						dataManager.deleteQuizOnSyncFromDB(sendingQuiz);

						deleteOnServer.remove(0);

						syncService.onStageMessage(SyncResultManager.getInstance().stopCapture());
						sendDeletedLocalQuizzesToServer(syncService);

					} catch (Exception e) {
						syncService.onStageError("Send delete quiz sync error >" + e.getMessage());
					}
				}

				@Override
				public void onApiQuizError(String message) {
					// Reports the error and drops the head of the list without calling the next
					// send.
					syncService.onStageError("Send delete quiz sync error >" + message);
					deleteOnServer.remove(0);
				}
			});

		} else {
			syncService.onStageFinished();
		}
	}

	// rearranged Answers array to have index 0 contains the one which is primary
	private QuestionAnswerResponse[] rearrangeQuestionAnswer(QuestionAnswerResponse[] answersArray) {
		QuestionAnswerResponse[] rearrangedAnswersArray = new QuestionAnswerResponse[answersArray.length];

		int i = 1;
		for (QuestionAnswerResponse questionAnswerResponse : answersArray) {
			if (rearrangedAnswersArray[0] == null && questionAnswerResponse.primary) {
				rearrangedAnswersArray[0] = questionAnswerResponse;
			} else if (i < answersArray.length) {
				rearrangedAnswersArray[i] = questionAnswerResponse;
				i++;
			}
		}

		// With no primary answer, the answers keep the order received.
		if (rearrangedAnswersArray.length > 0 && rearrangedAnswersArray[0] == null) {
			rearrangedAnswersArray = answersArray;
		}

		return rearrangedAnswersArray;
	}

	@Override
	public void clearStage() {
		updateOnServerQuizzes = null;
		addToServerQuizzes = null;
		deleteOnServer = null;
		deleteOnServerQuestions = null;
		dataManager = null;
		deletedLocallyQuizzes = null;
		deletedLocallyQuestions = null;
	}

	@Override
	public String getId() {
		return STAGE_ID;
	}

	@Override
	public int getMaxProgress() {
		return 5;
	}

}
