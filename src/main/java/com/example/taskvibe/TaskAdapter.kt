/*
 * Shows tasks in a RecyclerView. onCreateViewHolder inflates item_task rows, TaskViewHolder finds
 * the four views once, and onBindViewHolder fills them by position. A task whose id is in
 * submittedTaskIds gets a disabled grey button, and clicks go to onActionClick.
 */
package com.example.taskvibe

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class TaskAdapter(
    private val tasks: List<Task>,
    private val submittedTaskIds: List<String>,
    private val onActionClick: (Task) -> Unit
) : RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {

    class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.txtTitle)
        val desc: TextView = view.findViewById(R.id.txtDescription)
        val reward: TextView = view.findViewById(R.id.txtReward)
        val btn: Button = view.findViewById(R.id.btnAction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        return TaskViewHolder(view)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val task = tasks[position]
        
        holder.title.text = task.title
        holder.desc.text = task.description
        // Shows the reward with two decimals, so 5.0 becomes "R$ 5.00"; String.format uses the
        // default locale, so the decimal separator may be a comma.
        holder.reward.text = "R$ ${String.format("%.2f", task.reward)}"

        val jaEnviado = submittedTaskIds.contains(task.id)

        // Both branches set every property, because recycled holders keep the previous row's text,
        // colours and enabled state.
        if (jaEnviado) {
            holder.btn.text = "PENDENTE"
            holder.btn.isEnabled = false
            holder.btn.setBackgroundColor(Color.GRAY)
            holder.title.setTextColor(Color.LTGRAY)
        } else {
            holder.btn.text = "REALIZAR"
            holder.btn.isEnabled = true
            holder.btn.setBackgroundColor(Color.parseColor("#6200EE"))
            holder.title.setTextColor(Color.BLACK)
        }

        // A disabled Button does not deliver clicks, so only unsent tasks reach onActionClick.
        holder.btn.setOnClickListener {
            onActionClick(task)
        }
    }

    override fun getItemCount() = tasks.size
}
