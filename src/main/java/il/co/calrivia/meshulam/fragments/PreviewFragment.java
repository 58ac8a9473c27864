package il.co.calrivia.meshulam.fragments;

import android.os.Bundle;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;

/**
 * <h1>PreviewFragment</h1>
 * <p>
 * This is the pdf preview screen.
 * It receives the pdf content as byte[].
 */
public class PreviewFragment extends BaseFragment {
	private byte[] pdfData; // raw pdf data

	@Override
	public String getTitle() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onArgumentsReady(Bundle state) {
		// `state` must be non-null here. Without the key, `pdfData` stays null.
		super.onArgumentsReady(state);
		if (state.containsKey("base_64")) {
			pdfData = state.getByteArray("base_64");
		}
	}

	@Override
	protected void bindViews(View container) {
		PDFView pdfView = (PDFView) container.findViewById(R.id.pdfView);
		// `onArgumentsReady` must have filled `pdfData` before the views are bound.
		pdfView.fromBytes(pdfData).load(); // loads the pdf from the raw bytes
	}

	@Override
	protected void bindPresenter(TextFormatter strings) {}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_preview;
	}

	@Override
	protected void initViews() {}

	@Override
	protected String getScreenName() {
		return getApp().getProcessManager().getText("creating_document_btn_preview", R.string.creating_document_btn_preview);
	}
}
