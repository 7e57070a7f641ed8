/*
 * Serializable name and score pair; score is kept as text, so callers parse it before any
 * arithmetic.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

public class EvaluationChild implements Serializable {
	private static final long serialVersionUID = 1L;
	String name, score;

	public String getName() {
		return name;
	}

	public String getScore() {
		return score;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
